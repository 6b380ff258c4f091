package jp.co.lorrovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.request.result.SearchOptions;

@RunWith(RobolectricTestRunner.class)
public class InstantwinActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        LwsManager lws = LwsManager.getInstance(RuntimeEnvironment.getApplication());
        lws.setLoginStatus("1");
        lws.setSelectPointCardType(1);
        lws.saveLastLoginDate();
    }

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(800);
        main.findViewById(R.id.button_home_header).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("NEXT " + next.intent + " " + next.requestCode);
        InstantwinActivity iw = Robolectric.buildActivity(InstantwinActivity.class, next.intent).setup().get();
        Fragment f = iw.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("FRAG " + f);
        TestSupport.advance(800);
        iw.findViewById(R.id.button_start).performClick();
        TestSupport.idle();
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        System.out.println("TITLE " + (t == null ? null : t.getText()));
        // result path
        SearchOptions o = new SearchOptions();
        o.setPageNumber(12); o.setPageCount(7); o.setTotalCount(5); o.setHasMore(true); o.setStartIndex(2); o.setEndIndex(150);
        iw.setDrawResult(o);
        iw.showResultFragment();
        TestSupport.idle();
        f = iw.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("FRAG " + f);
        for (int i = 0; i < 20; i++) {
            TestSupport.advance(500);
            f = iw.getSupportFragmentManager().findFragmentById(R.id.container);
            System.out.println("T " + i + " FRAG " + f.getClass().getSimpleName() + " star=" + (iw.findViewById(R.id.text_star) == null ? "-" : ((TextView) iw.findViewById(R.id.text_star)).getText()));
        }
    }
}
