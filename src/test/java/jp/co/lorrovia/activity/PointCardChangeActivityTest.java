/*
 * Tests the point card change screen for a logged-in member. open() sets the selected card type
 * and builds the activity, whose own login attempt ends in a network-error dialog. answer() then
 * takes the activity's private cardListener by reflection and feeds it a StoreInfo with two card
 * IDs. The fragment placed in the container shows which change screen the IDs and card type
 * select; the installed plugin adds a mobile card section.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.lorrovia.activity.fragment.DocomoChangeFragment;
import jp.co.lorrovia.activity.fragment.PointCardSelectFragment;
import jp.co.lorrovia.activity.fragment.PointCardUnmodifiableFragment;
import jp.co.lorrovia.activity.fragment.PontaChangeFragment;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.task.LoginTask;

@RunWith(RobolectricTestRunner.class)
public class PointCardChangeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PointCardChangeActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Every test here runs as a logged-in member.
        LwsManager.getInstance(app).setLoginStatus("1");
    }

    /** Opens the screen as settings row 7 does; its re-login fails, as the login key is hidden. */
    private void open(int cardType) {
        LwsManager.getInstance(app).setSelectPointCardType(cardType);
        activity = Robolectric.buildActivity(PointCardChangeActivity.class).setup().get();
        TestSupport.idle();
    }

    /** Hands the screen the login answer the login server would give (its request form is hidden). */
    private Fragment answer(String pontaId, String docomoId) {
        StoreInfo login = new StoreInfo();
        login.setPontaId(pontaId);
        login.setDocomoId(docomoId);
        // Reads the private field named cardListener; renaming that field breaks these tests.
        LoginTask.LoginListener listener = ReflectionHelpers.getField(activity, "cardListener");
        // Delivering RESULT_OK with the chosen IDs runs the same path as a successful login reply.
        listener.onResult(LoginTask.LoginListener.LoginResultCode.RESULT_OK, login);
        TestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void reLoginWithoutKeyEndsInNetworkErrorAndTabsLeave() {
        open(1);
        assertEquals(app.getString(R.string.title_point_card_change),
                ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals(app.getString(R.string.dialog_network_error_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // A tab button leaves the screen with RESULT_OK and the pressed view's ID in VIEW_ID, so
        // the caller can open that tab.
        activity.findViewById(R.id.button_stamp).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(R.id.button_stamp, shadowOf(activity).getResultIntent().getIntExtra("VIEW_ID", 0));
    }

    @Test
    public void loginAnswerPicksTheChangeScreen() {
        open(1);
        // With type 1 and both IDs present, the change screen is DocomoChangeFragment, and the
        // gray menu and mobile notice are hidden.
        assertTrue(answer("1234567890123", "9876543210987") instanceof DocomoChangeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_menu_gray).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notice_mobile_pointcard).getVisibility());
        activity.findViewById(R.id.button_use_docomo).performClick();
        TestSupport.idle();
        // The use button switches the stored type to 2 and starts the main screen.
        assertEquals(2, LwsManager.getInstance(app).getSelectPointCardType());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        open(1);
        // With the second ID empty, the change is not allowed, so the unmodifiable screen with its
        // own image appears.
        Fragment unmodifiable = answer("1234567890123", "");
        assertTrue(unmodifiable instanceof PointCardUnmodifiableFragment);
        assertEquals(R.drawable.bg_option_pointcard_ponta2,
                shadowOf(((ImageView) unmodifiable.getView().findViewById(R.id.message)).getDrawable()).getCreatedFromResId());

        open(1);
        // With the first ID empty, the card choice screen appears and the gray menu shows.
        assertTrue(answer("", "9876543210987") instanceof PointCardSelectFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu_gray).getVisibility());

        // Registering the plugin activity lets the package manager resolve it, which turns on the
        // mobile card section.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity"));
        open(2);
        // Type 2 with both IDs gives PontaChangeFragment.
        assertTrue(answer("1234567890123", "9876543210987") instanceof PontaChangeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mobile_ponta).getVisibility());
        activity.findViewById(R.id.button_mobile_ponta_link).performClick();
        assertEquals("https://mldata.store.example/sp/spapp/index.html#mobilpointcard",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withThePluginTheChangeWaitsForTheWithdrawal() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity"));
        // Stores a value under the preference key the change flow reads for the card number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lws_docomo_id_enc2", "5555666677778").commit();
        open(2);
        PontaChangeFragment change = (PontaChangeFragment) answer("1234567890123", "5555666677778");
        activity.findViewById(R.id.button_use_ponta).performClick();
        // 保存した番号は伏せた鍵でしか読めず、解除は通らない: 切り替えずに答えを待つ
        TestSupport.idle();
        // The stored type is still 2 after the tap, since the switch waits for an answer.
        assertEquals(2, LwsManager.getInstance(app).getSelectPointCardType());
        // 解除済み(100)の答えで切り替わる
        change.onAlreadyDone();
        TestSupport.idle();
        // Type becomes 1, and exactly one main-screen start follows; the null check rules out a
        // second start.
        assertEquals(1, LwsManager.getInstance(app).getSelectPointCardType());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
