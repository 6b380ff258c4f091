/*
 * Robolectric tests of logging out from the logout screen shown inside MainActivity. tapLogout
 * fakes a logged-in member by storing a login status, a card type and a card number under the
 * given preference key, then shows a LogoutFragment and clicks its logout button. logout also
 * advances time by 800 ms so the work set off by the click can finish. Outcomes are read from
 * LwsManager, BitmapCache, the fragment in R.id.container, the latest dialog and the shadow's
 * started activities. Tests that register the plugin activity with the package manager go through
 * card withdrawal before logout.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.cache.BitmapCache;
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.member.LwsManager;

@RunWith(RobolectricTestRunner.class)
public class LogoutFragmentTest {

    /**
     * Application context shared with LwsManager and the default preferences, so values written
     * here are the ones the screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LwsManager settings;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        settings = LwsManager.getInstance(app);
        main = TestSupport.startMain();
        // Drops activities started while MainActivity came up, so the checks below only see ones
        // started by logout.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Logs in with a card whose number is stored, opens the logout screen as settings row 1 does and logs out. */
    private void logout(int cardType, String storedKey, String cardNumber) {
        tapLogout(cardType, storedKey, cardNumber);
        TestSupport.advance(800);
    }

    private void tapLogout(int cardType, String storedKey, String cardNumber) {
        settings.setLoginStatus("1");
        settings.setSelectPointCardType(cardType);
        // commit() writes synchronously, so the stored number is in place before the logout screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(storedKey, cardNumber).commit();
        TestSupport.advance(800);
        main.showFragment(LogoutFragment.newInstance("ログアウト"));
        TestSupport.advance(800);
        main.findViewById(R.id.button_logout).performClick();
    }

    private Object shown() {
        // The fragment in R.id.container is the screen currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void logoutClearsTheMemberAndReturnsHome() {
        // A bitmap is cached under a key made of a card prefix and the card number; logout must
        // drop it.
        BitmapCache.getInstance().put("ponta_1234567890123", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        logout(1, "lws_ponta_id_enc2", "1234567890123");
        assertFalse(settings.isLoggedIn());
        assertEquals(0, settings.getSelectPointCardType());
        // The device id survives logout while the member and the card type are cleared.
        assertNotNull(settings.getDeviceId());
        assertNull(BitmapCache.getInstance().get("ponta_1234567890123"));
        assertTrue(shown() instanceof HomeFragment);
        // With no plugin installed, logout just returns home and opens no page.
        assertNull(shadowOf(main).getNextStartedActivity());

        // プッシュ通知が無効なら登録を待たずに消す
        settings.setPushSetting(false);
        // Card type 2 uses its own preference key, so both card paths are covered.
        logout(2, "lws_docomo_id_enc2", "9876543210987");
        assertFalse(settings.isLoggedIn());
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void withFelicaPluginTheMobileCardIsWithdrawnFirst() {
        // Registering the plugin activity makes the package manager resolve it, which sends logout
        // through card withdrawal first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity"));
        // 保存した番号は伏せた鍵でしか読めないので、解除に失敗してログアウトしない
        logout(1, "lws_ponta_id_enc2", "0a1b2c");
        assertTrue(settings.isLoggedIn());
        // The message is the withdraw-error string filled with the card's name and the code
        // "102-202".
        assertEquals(app.getString(R.string.pointcard_withdraw_error, app.getString(R.string.pointcard_name_ponta), "102-202"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // 読めた番号なら解除してログアウトし、案内ページを開く
        withdraw("1234567890123", 1);
        assertFalse(settings.isLoggedIn());
        Intent page = shadowOf(main).getNextStartedActivity();
        // A successful withdrawal opens the guide page for card type 1.
        assertEquals("https://data.store.example/app/mobile-card/logout_ponta.html", page.getDataString());

        // 解除済みのカードはそのままログアウトする
        logout(2, "lws_docomo_id_enc2", "0a1b2c");
        // For an already withdrawn card, logout finishes and no page is opened.
        withdraw("5555666677778", 2);
        assertFalse(settings.isLoggedIn());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Withdraws a card whose number could be read, with the logout screen as the listener. */
    private void withdraw(String cardNumber, int cardKind) {
        FelicaApi api = new FelicaApi();
        // The cast expects the logout screen to still fill R.id.container after the earlier
        // attempt.
        api.setWithdrawListener((LogoutFragment) shown());
        api.withdraw(cardNumber, cardKind);
        TestSupport.advance(800);
    }

    @Test
    public void backDuringWithdrawalReturnsToSettingsAndTheLateAnswerIsDropped() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity"));
        tapLogout(1, "lws_ponta_id_enc2", "1234567890123");
        // The latest dialog at this point is the one shown while the withdrawal runs.
        Dialog withdrawing = ShadowDialog.getLatestDialog();
        withdrawing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the screen changes before the server answers
        main.getSupportFragmentManager().executePendingTransactions();
        // Advancing after the screen change lets the pending answer arrive at a screen that has
        // gone.
        TestSupport.advance(800);
        assertTrue(shown() instanceof SettingsFragment);
        // The withdrawal dialog is closed and the member stays logged in, so the late answer
        // changed nothing.
        assertFalse(withdrawing.isShowing());
        assertTrue(settings.isLoggedIn());
    }

    @Test
    public void offlineAnswerAfterTheScreenWasRecreatedIsDropped() {
        // The test builds its own controller because recreate() needs the controller that owns the
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.advance(800);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the logout request answers
        // with an offline error.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapLogout(1, "lws_ponta_id_enc2", "1234567890123");
        // The screen is rebuilt before time advances, so the offline answer reaches the destroyed
        // screen.
        main = controller.recreate().get();
        TestSupport.advance(800);
        // The dropped answer leaves the member logged in.
        assertTrue(settings.isLoggedIn());
    }
}
