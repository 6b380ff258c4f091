/*
 * Robolectric tests of the push-notification settings screen opened in MainActivity. setUp stores
 * the device id "old-id", shows PushSettingFragment and clears started services, so only services
 * started by a toggle are seen. tap clicks a view and idles. Results are read back from
 * LwsManager, the started services, the toggle's drawable and the latest dialog.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.LwsManager;

@RunWith(RobolectricTestRunner.class)
public class PushSettingFragmentTest {

    private Application app;
    private MainActivity activity;
    private LwsManager prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = LwsManager.getInstance(app);
        prefs.setDeviceId("old-id");
        activity = TestSupport.startMain();
        // 設定一覧の「通知設定」行と同じ開き方
        activity.showFragment(PushSettingFragment.newInstance("通知設定"));
        TestSupport.advance(800);
        // Drops services started while the screen came up, so getNextStartedService returns only
        // the toggle's.
        shadowOf(app).clearStartedServices();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void togglesAreSaved() throws Exception {
        tap(R.id.button_push_setting_sound);
        tap(R.id.button_push_setting_vibrate);
        // After one tap each, sound is enabled and vibrate is disabled.
        assertTrue(prefs.isPushSettingSoundEnabled());
        assertFalse(prefs.isPushSettingVibrateEnabled());

        // 解除（2）: GCMへ登録解除を送り、保存済みIDのまま通知OFFを保存（要求は空の鍵で送れずに終わる）
        tap(R.id.button_push_setting);
        // Turning push off starts the GCM unregister service aimed at its package.
        Intent unregister = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
        assertEquals("com.google.android.gsf", unregister.getPackage());
        assertFalse(prefs.isPushSettingEnabled());
        // No dialog is left showing after the unregister.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 登録（1）: GCMの登録IDを保存
        tap(R.id.button_push_setting);
        assertTrue(prefs.isPushSettingEnabled());
        // The expected id comes from the same GoogleCloudMessaging instance, so the check does not
        // depend on its value.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(""), prefs.getDeviceId());
    }

    @Test
    public void offlineToggleShowsNetworkErrorAndKeepsSetting() {
        // A null active network makes the toggle's request see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.button_push_setting);
        assertTrue(prefs.isPushSettingEnabled());
        // The stored device id is unchanged because the offline toggle saved nothing.
        assertEquals("old-id", prefs.getDeviceId());
        // The toggle image still shows the "on" drawable.
        assertEquals(R.drawable.push_toggle_on, shadowOf(((ImageView) activity.findViewById(R.id.button_push_setting)).getDrawable()).getCreatedFromResId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }
}
