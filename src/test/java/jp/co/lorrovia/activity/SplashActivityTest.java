/*
 * Tests the splash screen's start-up: the version check, the update dialogs, and the next screen,
 * which is terms on the first run and main afterwards. The version file is read fresh on each
 * request, so serve() can change it per test. setUp saves its bytes and tearDown writes them back,
 * so no test leaks its version into another. launch() advances 1000 ms so the check and the
 * delayed next-screen step both finish.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.MemberCardLogManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The version data the stand-in server reads on each request. */
    private static final File VERSION = new File(System.getProperty("stub.data",
            new File(System.getProperty("jdk.net.hosts.file")).getAbsoluteFile().getParent() + "/data"),
            "version.properties");

    private byte[] served;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        served = Files.readAllBytes(VERSION.toPath());
    }

    @After
    public void tearDown() throws Exception {
        Files.write(VERSION.toPath(), served);
    }

    private static void serve(String latest, int force) throws Exception {
        // For example, serve("1.1.0", 0) writes "latest=1.1.0\nforce=0\n"; force 1 makes the
        // update compulsory.
        Files.writeString(VERSION.toPath(), "latest=" + latest + "\nforce=" + force + "\n");
    }

    /** Starts the splash and lets the version check and the delayed next-screen step run. */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.advance(1000);
        return splash;
    }

    private static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Returns null when the splash started no activity.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTermsLaterRunsMainAndSendPendingLogs() {
        assertTrue(context instanceof LawsonApplication);
        SplashActivity splash = launch();
        assertEquals(RuleActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // Marking the user past first login turns the next screen from terms to main.
        LwsManager.getInstance(context).markNotFirstLogin();
        MemberCardLogManager.getInstance(context).setOver50DialogDisplayed(true);
        splash = launch();
        assertEquals(MainActivity.class.getName(), next(splash));
        // no unsent display logs left: the send clears the over-50 dialog mark
        assertFalse(MemberCardLogManager.getInstance(context).isOver50DialogDisplayed());
    }

    @Test
    public void optionalUpdateOpensStoreOrIsSkippedForThatVersion() throws Exception {
        serve("1.1.0", 0);
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("market://details?id=jp.co.lorrovia.activity",
                shadowOf(splash).getNextStartedActivity().getDataString());
        // Opening the store leaves the splash in place, with no next screen started.
        assertNull(next(splash));

        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel records the skipped version, so a later launch does not ask again.
        assertEquals("1.1.0", LwsManager.getInstance(context).getAppUpdateCancelVersion());
        TestSupport.advance(1000);
        assertEquals(RuleActivity.class.getName(), next(splash));

        splash = launch();
        // With 1.1.0 skipped, the next launch shows no dialog and goes straight on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuleActivity.class.getName(), next(splash));
    }

    @Test
    public void forcedUpdateCannotBeLeftEvenForASkippedVersion() throws Exception {
        // The version is already skipped, yet force=1 still shows the dialog.
        LwsManager.getInstance(context).setAppUpdateCancelVersion("1.1.0");
        serve("1.1.0", 1);
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_app_force_update_emessage),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The forced dialog hides cancel and ignores back, so the splash never moves on.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        dialog.onBackPressed();
        TestSupport.advance(1000);
        assertTrue(dialog.isShowing());
        assertNull(next(splash));
    }

    @Test
    public void offlineShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the version check fail into the network error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertEquals(splash.getString(R.string.dialog_network_error_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertNull(next(splash));
    }
}
