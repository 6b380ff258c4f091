package jp.co.lorrovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import jp.co.lorrovia.activity.member.ReviewRequestStore;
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
    public void explore() throws Exception {
        InstantwinActivity iw = Robolectric.buildActivity(InstantwinActivity.class).setup().get();
        TestSupport.advance(800);
        SearchOptions o = new SearchOptions();
        o.setPageNumber(12); o.setPageCount(7); o.setTotalCount(5); o.setHasMore(true); o.setStartIndex(2); o.setEndIndex(150);
        iw.setDrawResult(o);
        iw.showLoseFragment();
        TestSupport.idle();
        Fragment f;
        for (int i = 0; i < 30; i++) {
            TestSupport.advance(200);
            f = iw.getSupportFragmentManager().findFragmentById(R.id.container);
            View g = iw.findViewById(R.id.graph);
            String sl = "";
            if (g != null) {
                java.lang.reflect.Field fs = g.getClass().getDeclaredField("slices"); fs.setAccessible(true);
                for (Object s : (java.util.List<?>) fs.get(g)) {
                    java.lang.reflect.Field fv = s.getClass().getDeclaredField("value"); fv.setAccessible(true);
                    java.lang.reflect.Field gv = s.getClass().getDeclaredField("goalValue"); gv.setAccessible(true);
                    sl += fv.get(s) + "/" + gv.get(s) + " ";
                }
            }
            TextView h = iw.findViewById(R.id.text_header_message);
            ViewGroup pl = iw.findViewById(R.id.prize_point_layout);
            System.out.println("T " + i + " " + f.getClass().getSimpleName() + " slices=" + sl + " pt=" + (iw.findViewById(R.id.text_start_point) == null ? "-" : ((TextView) iw.findViewById(R.id.text_start_point)).getText())
                + " hdr=" + (h == null ? "-" : h.getText()) + " digits=" + (pl == null ? "-" : pl.getChildCount()) + " shown=" + ReviewRequestStore.getInstance(iw).isReviewShown());
        }
    }
}
