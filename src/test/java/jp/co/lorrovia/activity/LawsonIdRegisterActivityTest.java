/*
 * Drives two web popup activities under Robolectric. It checks that each popup loads a fixed start
 * URL, that its back and forward icons follow its WebView history, and that it finishes only after
 * a delayed close. One helper runs the same sequence for both activity classes.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawsonIdRegisterActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Returns the drawable resource ID the ImageView's image was created from, so icon states are
     * compared by resource rather than by pixels.
     */
    private static int icon(Activity popup, int id) {
        return shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Loads its page, steps back and forward through the visited pages, slides out on close. */
    private static void popup(Class<? extends Activity> type, String url) {
        // setup() runs the activity through create, start and resume, so the page load has already
        // been requested when the URL is read.
        Activity popup = Robolectric.buildActivity(type).setup().get();
        WebView web = popup.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Two entries are pushed so that going back lands on the first entry, where back is off
        // and forward is on. Going forward then returns to the last entry, where the states flip.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "next/");
        popup.findViewById(R.id.button_web_back).performClick();
        assertEquals(R.drawable.back_off, icon(popup, R.id.button_web_back));
        assertEquals(R.drawable.next_on, icon(popup, R.id.button_web_next));
        popup.findViewById(R.id.button_web_next).performClick();
        assertEquals(R.drawable.back_on, icon(popup, R.id.button_web_back));
        assertEquals(R.drawable.next_off, icon(popup, R.id.button_web_next));

        // Close starts a slide-out, so the activity is not yet finishing; only after 500 ms of
        // scheduled time does it finish.
        popup.findViewById(R.id.button_close).performClick();
        assertFalse(popup.isFinishing());
        TestSupport.advance(500);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void registrationAndMyPagePopups() {
        popup(LawsonIdRegisterActivity.class, "https://id.conveni.example/login/newcustomer/?rtu=19010002");
        popup(LawsonIdMyPageActivity.class, "https://www.conveni.example/app/lid/mypage/");
    }
}
