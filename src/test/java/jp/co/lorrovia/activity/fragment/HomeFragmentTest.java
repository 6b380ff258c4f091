package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void explore() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> ((LinearLayout) a.findViewById(R.id.pickup_layout)).getChildCount() > 0);
        System.out.println("maker=" + ((TextView) a.findViewById(R.id.maker)).getText());
        System.out.println("name=" + ((TextView) a.findViewById(R.id.name)).getText());
        System.out.println("pickups=" + ((LinearLayout) a.findViewById(R.id.pickup_layout)).getChildCount());
        System.out.println("dialog=" + ShadowDialog.getLatestDialog());
        System.out.println("next=" + Shadows.shadowOf(a).getNextStartedActivity());
    }
}
