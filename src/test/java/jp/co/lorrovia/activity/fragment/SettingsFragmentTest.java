package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(800);
        activity.findViewById(R.id.button_setting).performClick();
        TestSupport.advance(800);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void explore() {
        openSettings();
        System.out.println("SHOWN " + shown());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            System.out.println("ROW " + i + " id=" + a.getItemId(i) + " " + ((TextView) a.getView(i, null, list).findViewById(R.id.title)).getText());
        }
        for (int i = 0; i < a.getCount(); i++) {
            list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
            TestSupport.advance(800);
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("CLICK " + i + " -> " + shown() + " " + next + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
            activity.onBackPressed();
            TestSupport.advance(800);
            list = (ListView) activity.findViewById(android.R.id.list);
            a = list.getAdapter();
        }
    }
}
