/*
 * Exercises the main screen's tab bar. It covers the tap lock that ignores another tab tap until
 * 800 ms pass, and the guest stamp flow whose login screen backs out to settings. It also covers
 * the logged-in stamp flow that links to the point-card web page. The tab() and shown() helpers
 * share the main field, which each test assigns first.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.fragment.HomeFragment;
import jp.co.lorrovia.activity.fragment.LoginFragment;
import jp.co.lorrovia.activity.fragment.MapFragment;
import jp.co.lorrovia.activity.fragment.SettingsFragment;
import jp.co.lorrovia.activity.member.LwsManager;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Taps a button of the tab bar (home has its own stamp button). */
    private void tab(int id) {
        ((View) main.findViewById(R.id.button_home).getParent()).findViewById(id).performClick();
        // Lets the fragment transaction started by the click commit before shown() reads the
        // container.
        TestSupport.idle();
    }

    private Fragment shown() {
        // The current screen is whichever fragment fills R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsOpenTheirScreensOnceTheTapLockRunsOut() {
        main = TestSupport.startMain();
        tab(R.id.button_shop_search);
        assertTrue(shown() instanceof MapFragment);
        // Coming right after the search tab, this tap falls inside the lock and the map stays.
        // After advancing 800 ms the same tap goes through.
        tab(R.id.button_setting);
        assertTrue(shown() instanceof MapFragment);
        TestSupport.advance(800);
        tab(R.id.button_setting);
        assertTrue(shown() instanceof SettingsFragment);
        TestSupport.advance(800);
        tab(R.id.button_home);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void guestStampPromotesRegistrationWhoseLoginBacksToSettings() {
        main = TestSupport.startMain();
        tab(R.id.button_stamp);
        assertTrue(shown() instanceof HomeFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The guest stamp dialog's login button replaces the home screen with the login screen.
        dialog.findViewById(R.id.button_login).performClick();
        TestSupport.idle();
        assertTrue(shown() instanceof LoginFragment);
        TestSupport.advance(800);
        // Back from login goes to settings rather than home; the next back finishes the activity.
        main.onBackPressed();
        TestSupport.idle();
        assertTrue(shown() instanceof SettingsFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void memberWithoutCardStampPromotesPointCardPage() {
        // Login status "1" makes the user a logged-in member; no card type is set, so the stamp
        // dialog offers the point-card page.
        LwsManager.getInstance(RuntimeEnvironment.getApplication()).setLoginStatus("1");
        main = TestSupport.startMain();
        // Drains the intent started on launch, so the next read returns the one started by the
        // register button.
        shadowOf(main).getNextStartedActivity();
        tab(R.id.button_stamp);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_register).performClick();
        assertEquals("https://id.shop.example/pn/pointstatus/pointview/",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shown() instanceof HomeFragment);
    }
}
