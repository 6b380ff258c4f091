/*
 * Robolectric tests of mobile-card registration from PointCardSelectActivity. The activity is
 * started with a StoreInfo carrying two card numbers under "LOGIN_TASK_DTO", and with the plugin
 * activity registered. use clicks a card button, takes the question fragment from R.id.container
 * and taps "use"; message and ok read and dismiss the latest AlertDialog. plugin hands a start-up
 * URL and cookie to the fragment and checks that it launches the plugin activity for a result with
 * a completion URL. It then returns the chosen result code with the same data. FelicaApi is also
 * driven directly with the tests' own listeners to capture start-up values and error codes.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.PointCardSelectActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.request.result.StoreInfo;

@RunWith(RobolectricTestRunner.class)
public class MobileCardRegistrationTest {

    private static final ComponentName PLUGIN =
            new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity");

    private final Context app = RuntimeEnvironment.getApplication();
    private PointCardSelectActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Registering the plugin activity lets the package manager resolve it, so the plugin path
        // can be taken.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PLUGIN);
        StoreInfo login = new StoreInfo();
        login.setPontaId("1234567890123");
        login.setDocomoId("5555666677778");
        Intent intent = new Intent(app, PointCardSelectActivity.class).putExtra("LOGIN_TASK_DTO", login);
        activity = Robolectric.buildActivity(PointCardSelectActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // The default ResponseCache is process-wide, so it is cleared here so nothing a test set
        // there reaches later tests.
        ResponseCache.setDefault(null);
    }

    /** Opens the mobile-card question of a card and taps "use". */
    private <T> T use(int cardButton) {
        activity.findViewById(cardButton).performClick();
        TestSupport.idle();
        // The unchecked cast takes its type from the caller's variable, so a wrong fragment class
        // fails with ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked")
        T question = (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.findViewById(R.id.button_use).performClick();
        TestSupport.idle();
        return question;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Hands the plugin the start-up URL and lets it answer. */
    private void plugin(FelicaApi.FelicaListener fragment, String startUpUrl, String cookie, int result) {
        fragment.onStartUp(startUpUrl, cookie);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PLUGIN, started.intent.getComponent());
        // The plugin must be handed a completion URL on the API host.
        assertTrue(started.intent.getDataString().startsWith("https://api.store.example/point_card/felica_api/complete/"));
        // The started intent's data is echoed back as the result data.
        shadowOf(activity).receiveResult(started.intent, result, new Intent().setData(started.intent.getData()));
        TestSupport.idle();
    }

    @Test
    public void pontaRegistrationEndsInServerErrorWithoutKeyAndCompletesThroughPlugin() {
        MobilePontaUseSelectFragment question = use(R.id.button_select_ponta);
        // 端末の UUID を暗号化する鍵は伏せてあるので、Session Token が作れず登録は送られない
        assertEquals(app.getString(R.string.ponta_regist_error, "008-999"), message());
        ok();

        // 暗号化された UUID があれば、登録と wallet の答えから FeliCa プラグインに渡る
        final String[] startUp = new String[2];
        FelicaApi api = new FelicaApi();
        api.setListener(new FelicaApi.FelicaListener() {
            @Override
            public void onStartUp(String url, String cookie) {
                startUp[0] = url;
                startUp[1] = cookie;
            }

            @Override
            public void onCardKindUpdate(int kind) {
            }

            @Override
            public void onError(String code) {
                startUp[0] = code;
            }
        });
        // Registers card kind 1 with the encrypted-UUID argument "0a1b2c" and this device's info.
        api.register("1234567890123", "0a1b2c", DeviceUtils.getDeviceInfo(), 1);
        TestSupport.idle();

        // A cancelled plugin result gives the same "008-999" registration error.
        plugin(question, startUp[0], startUp[1], Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.ponta_regist_error, "008-999"), message());
        ok();
        // An OK result with the same start-up values completes the registration.
        plugin(question, startUp[0], startUp[1], Activity.RESULT_OK);
        assertEquals(app.getString(R.string.ponta_registration_complete), message());
        ok();
        // 案内ページを開き、設定を終えてメインへ（後に開いたものから）
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://mldata.store.example/app/mobile-card/select_ponta.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dCardChangedDeviceAsksAgainAndAnExpiredPageFails() {
        DCardUseSelectFragment question = use(R.id.button_select_dcard);
        String card = app.getString(R.string.pointcard_name_dcard);
        assertEquals(app.getString(R.string.pointcard_regist_error, card, "008-999"), message());
        ok();

        // Card kind 3 is the update that brings up the changed-device prompt.
        question.onCardKindUpdate(3);
        assertEquals(app.getString(R.string.pointcard_regist_change_UID, card), message());
        ok();
        // 登録が通っていないのでチケットがなく、wallet は断る
        assertEquals(app.getString(R.string.pointcard_regist_error, card, "005-301"), message());
        ok();

        String page = "https://api.store.example/point_card/felica_api/complete/?tokenTicket=0000000555566667777802ab";
        // Hex-encodes the page URL byte by byte as two lowercase digits each; it is handed over
        // after a "webplugin:" prefix.
        StringBuilder hex = new StringBuilder();
        for (byte b : page.getBytes()) {
            hex.append(String.format("%02x", b));
        }
        plugin(question, "webplugin:" + hex, "felica_session=other", Activity.RESULT_OK);
        assertEquals(app.getString(R.string.pointcard_regist_error, card, "008-999"), message());
        // The failure leaves the selection screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void a4xxAnswerEndsInEachRequestsErrorCallback() {
        // Every request is answered with 403 and an empty body.
        TestSupport.answerAll("HTTP/1.1 403 Forbidden", "");
        DCardUseSelectFragment question = use(R.id.button_select_dcard);
        String card = app.getString(R.string.pointcard_name_dcard);
        // Dismisses the same two dialogs as in the earlier test.
        ok();
        question.onCardKindUpdate(3);
        ok();
        // A 4xx answer gives the registration error with code "004-999".
        assertEquals(app.getString(R.string.pointcard_regist_error, card, "004-999"), message());

        // Collects in order whatever the register and withdraw callbacks report.
        final List<String> failures = new ArrayList<String>();
        FelicaApi api = new FelicaApi();
        api.setListener(new FelicaApi.FelicaListener() {
            @Override
            public void onStartUp(String url, String cookie) {
                failures.add(url);
            }

            @Override
            public void onCardKindUpdate(int kind) {
            }

            @Override
            public void onError(String code) {
                failures.add(code);
            }
        });
        api.register("1234567890123", "0a1b2c", DeviceUtils.getDeviceInfo(), 1);
        TestSupport.idle();
        api.setWithdrawListener(new FelicaApi.FelicaWithdrawListener() {
            @Override
            public void onAlreadyDone() {
                failures.add("done");
            }

            @Override
            public void onWithdrawn(String url) {
                failures.add(url);
            }

            @Override
            public void onFailure(String result, int cardKind) {
                failures.add(result);
            }
        });
        api.withdraw("5555666677778", 2);
        TestSupport.idle();
        // Exactly two entries: the register error and then the withdrawal failure; no start-up URL
        // and no "done".
        assertEquals(java.util.Arrays.asList("001-999", "101-999"), failures);
    }
}
