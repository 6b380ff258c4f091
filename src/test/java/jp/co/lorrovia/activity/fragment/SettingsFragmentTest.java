/*
 * Robolectric tests drive the settings list inside MainActivity, tapping rows by item id and
 * checking which fragment fills R.id.container or which intent was started. Row ids double as
 * indices into the setting_list string array, so row titles and screen headers are checked against
 * that array. openSettings sets the activity field that every other helper reads, so it must run
 * first in each test. After each tap the clock moves on 800 ms so posted work such as fragment
 * transactions finishes before the container is read.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.PointCardChangeActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set only by openSettings; the row, back and intent helpers all read it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts the main screen and taps the settings tab. */
    private ListAdapter openSettings() {
        activity = TestSupport.startMain();
        // Drops intents started while the main screen came up, so browsed() later sees only those
        // caused by row taps.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.button_setting).performClick();
        TestSupport.advance(800);
        return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
    }

    /** Taps the row with the given id and returns the fragment shown then. */
    private Fragment tapRow(int id) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by item id, not position: when row 8 is hidden, every later row moves
        // up one position but keeps its id. If no row has the id, nothing is clicked and the
        // fragment already shown is returned.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) {
                list.performItemClick(adapter.getView(i, null, list), i, id);
            }
        }
        TestSupport.advance(800);
        // Returns whatever fragment is in the container, which stays SettingsFragment when the row
        // starts an outside activity instead.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String browsed() {
        // getNextStartedActivity consumes the intent, so each row tap is reported once; null means
        // no activity was started since the last read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private void back() {
        activity.onBackPressed();
        TestSupport.advance(800);
        // Every native screen opened from settings must return to SettingsFragment on back.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void rowsOpenTheirScreens() {
        ListAdapter adapter = openSettings();
        String[] titles = activity.getResources().getStringArray(R.array.setting_list);
        // 未インストールのプラグイン行（8）は出ない
        assertEquals(titles.length - 1, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            long id = adapter.getItemId(i);
            View row = adapter.getView(i, null, null);
            // The item id indexes the title array directly, so the shown title must equal
            // titles[id] even with row 8 left out.
            assertEquals(titles[(int) id], ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Rows with ids 0, 3, 5 and 9 must lack the web_icon view; every other row must have
            // it.
            assertEquals(id == 0 || id == 3 || id == 5 || id == 9, row.findViewById(R.id.web_icon) == null);
        }

        // ids, screens and urls are parallel arrays: entry i pairs a row id with the fragment
        // class it opens and, for web screens, the URL its WebView loads; null marks a screen with
        // no page.
        int[] ids = {1, 4, 7, 10, 11, 12, 14};
        Class<?>[] screens = {LoginFragment.class, PushSettingFragment.class, LoginFragment.class, FaqFragment.class,
            PrivacyPolicyFragment.class, AppRuleFragment.class, MobilePointCardRuleFragment.class};
        String[] urls = {null, null, null, "https://data.example/app/faq/faq.html", "https://www.store.example/app/lid/privacy/",
            "https://www.store-app.example/app/app-rule/", "https://data.example/sp/spapp/index.html#mobilpointcard"};
        for (int i = 0; i < ids.length; i++) {
            Fragment screen = tapRow(ids[i]);
            assertEquals(screens[i], screen.getClass());
            // While logged out, rows 1 and 7 open LoginFragment, so their header is not compared
            // with their row titles.
            if (ids[i] != 1 && ids[i] != 7) {
                TextView header = (TextView) screen.getView().findViewById(R.id.header_title);
                assertEquals(titles[ids[i]], header.getText().toString());
            }
            if (urls[i] == null) {
                back();
                continue;
            }
            // web pages: loading dialog while the page loads, header back button
            WebView web = (WebView) screen.getView().findViewById(R.id.content);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The test calls the WebViewClient callbacks itself: onPageStarted must show a
            // LoadingDialog and onPageFinished must dismiss it.
            client.onPageStarted(web, urls[i], null);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            client.onPageFinished(web, urls[i]);
            assertFalse(loading.isShowing());
            screen.getView().findViewById(R.id.button_header_back).performClick();
            TestSupport.advance(800);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        }
        // Rows 2, 6 and 13 leave the app: each starts an activity whose intent data is the given
        // URL, while the container keeps SettingsFragment.
        tapRow(2);
        assertEquals("https://www.store.example/app/lid/mypage/", browsed());
        tapRow(6);
        assertEquals("https://id.store.example/pn/pointstatus/pointview/", browsed());
        tapRow(13);
        assertEquals("https://www.store.example/sp/", browsed());
        // Row 0 neither changes the screen nor starts an activity.
        assertTrue(tapRow(0) instanceof SettingsFragment);
        assertNull(browsed());
    }

    @Test
    public void loggedInRowsGoToLogoutAndCardChange() {
        // Login status "1" switches row 1 from the login screen to LogoutFragment and row 7 to the
        // card change activity.
        LwsManager.getInstance(RuntimeEnvironment.getApplication()).setLoginStatus("1");
        openSettings();
        assertTrue(tapRow(1) instanceof LogoutFragment);
        back();

        tapRow(7);
        // Row 7 starts PointCardChangeActivity for a result with request code 1006.
        ShadowActivity.IntentForResult change = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PointCardChangeActivity.class.getName(), change.intent.getComponent().getClassName());
        assertEquals(1006, change.requestCode);

        // オフラインではネットワークエラー
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network cleared, tapping row 7 again must start nothing and show the
        // network error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(7);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pluginRowOnlyWhenPluginInstalled() {
        ActivityInfo plugin = new ActivityInfo();
        plugin.packageName = "com.felicanetworks.mfw.a.main";
        plugin.name = "com.felicanetworks.mfw.a.main.WebPluginActivity";
        // Registering an activity under that package and class name in the shadow package manager
        // makes the list include row 8, so the count equals the full title array.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(plugin);
        ListAdapter adapter = openSettings();
        assertEquals(activity.getResources().getStringArray(R.array.setting_list).length, adapter.getCount());
        tapRow(8);
        assertEquals("https://kaza-s.jp/", browsed());
    }
}
