/*
 * Tests LoadingWebViewClient on a WebView inside a started MainActivity. It covers the loading
 * watchdog that shows a system error when a page does not finish, the network error dialog, and
 * how URLs of other schemes are handed to other apps. Setup clears the activities started during
 * launch, so getNextStartedActivity later sees only what the client starts. dialogText reads a
 * view of the latest dialog, or returns null when that dialog is not showing.
 */
package jp.co.lorrovia.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoadingWebViewClientTest {

    /**
     * An https page that the client lets the WebView load itself.
     */
    private static final String URL = "https://data.example/app/faq/faq.html";

    private MainActivity activity;
    private WebView view;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = TestSupport.startMain();
        shadowOf(activity).clearNextStartedActivities();
        view = new WebView(activity);
    }

    private String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** Starts a page and cuts short the 20 s its watcher waits (the watcher checks at once when woken). */
    private void startPageAndWakeWatcher(LoadingWebViewClient client, boolean finish) throws InterruptedException {
        // Takes a snapshot of the running threads before the page starts. Whatever is new
        // afterwards was started during the page start or finish.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        client.onPageStarted(view, URL, null);
        if (finish) {
            client.onPageFinished(view, URL);
        }
        Set<Thread> watcher = new HashSet<>(Thread.getAllStackTraces().keySet());
        watcher.removeAll(before);
        for (Thread thread : watcher) {
            // only the plain unnamed thread the client starts, not a pool or loader thread that began meanwhile
            if (thread.getClass() == Thread.class && thread.getName().startsWith("Thread-")) {
                // interrupt cuts the wait short. join blocks until the thread ends, so its work is
                // done before idle runs the main looper.
                thread.interrupt();
                thread.join();
            }
        }
        TestSupport.idle();
    }

    @Test
    public void watchdogShowsSystemErrorOnlyWhilePageLoads() throws Exception {
        // The page finished before the watcher checked, so the loading dialog is hidden and no
        // error is shown.
        startPageAndWakeWatcher(new LoadingWebViewClient(activity), true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());

        // A new client whose page never finishes: the watcher shows the system error dialog.
        startPageAndWakeWatcher(new LoadingWebViewClient(activity), false);
        assertEquals(activity.getString(R.string.dialog_system_error_title), dialogText(R.id.title));
    }

    @Test
    public void watchdogShowsSystemErrorWhenALaterPageStalls() throws Exception {
        // The same client is used twice, so a first page that finished must not stop the watchdog
        // of a later page that stalls.
        LoadingWebViewClient client = new LoadingWebViewClient(activity);
        startPageAndWakeWatcher(client, true);
        startPageAndWakeWatcher(client, false);
        assertEquals(activity.getString(R.string.dialog_system_error_title), dialogText(R.id.title));
    }

    @Test
    public void networkErrorShowsDialogAndHidesPage() {
        // A host lookup error shows the network error dialog and makes the page invisible.
        new LoadingWebViewClient(activity).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "", URL);
        assertEquals(activity.getString(R.string.dialog_network_error_title), dialogText(R.id.title));
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void otherSchemesStartBrowsableIntentOrSayNotInstalled() {
        LoadingWebViewClient client = new LoadingWebViewClient(activity);
        // false means the WebView loads this URL itself.
        assertFalse(client.shouldOverrideUrlLoading(view, URL));

        // true means the client handled tel: itself. It started an intent with the URI as data,
        // the BROWSABLE category and the NEW_TASK flag.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0120000000"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:0120000000", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // 受け手のアプリがない
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves fails. The
        // client still returns true and shows the not-installed message instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=none"));
        assertEquals(activity.getString(R.string.dialog_not_installed), dialogText(R.id.message));
    }
}
