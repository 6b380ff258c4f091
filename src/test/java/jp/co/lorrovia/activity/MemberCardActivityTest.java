/*
 * Tests the member card screen opened from the main tab bar. It covers result codes for login and
 * close, the point-card link for a member without a card, the branded barcode for a card holder,
 * and the offline log backlog limits. open() builds the card activity and waits out its slide-in.
 * login() stores status and card type in the settings singleton, so it must run before the screen
 * is opened.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.fragment.AlertDialogFragment;
import jp.co.lorrovia.activity.fragment.LoginFragment;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberCardActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Taps the card button of the main screen's tab bar. */
    private static ShadowActivity.IntentForResult tapCardTab(MainActivity main) {
        ((View) main.findViewById(R.id.button_home).getParent()).findViewById(R.id.button_card).performClick();
        // Lets the click's work run before the started intent is read.
        TestSupport.idle();
        // Returns null when the tap started nothing, which the offline test relies on for the
        // blocked case.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Opens the card screen and lets its slide-in end. */
    private static ActivityController<MemberCardActivity> open(Intent intent) {
        ActivityController<MemberCardActivity> controller = Robolectric.buildActivity(MemberCardActivity.class, intent).setup();
        // 800 ms covers the slide-in so the screen's buttons respond.
        TestSupport.advance(800);
        return controller;
    }

    /**
     * In these tests card type 0 is the no-card case and 2 gives the branded layout checked below.
     */
    private void login(int cardType) {
        LwsManager.getInstance(app).setLoginStatus("1");
        LwsManager.getInstance(app).setSelectPointCardType(cardType);
    }

    @Test
    public void guestCardTabShowsLoginPanelWhoseLoginOpensLoginScreen() {
        MainActivity main = TestSupport.startMain();
        ShadowActivity.IntentForResult opened = tapCardTab(main);
        assertEquals(MemberCardActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The main screen starts the card screen for result with request code 1001; the same
        // intent is later handed back through receiveResult.
        assertEquals(1001, opened.requestCode);

        MemberCardActivity card = open(opened.intent).get();
        // A guest gets only the login panel, with no register button.
        assertNull(card.findViewById(R.id.button_register_pontaid));
        card.findViewById(R.id.button_login).performClick();
        TestSupport.advance(800);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // The result is passed back by hand because the two activities were driven separately;
        // main then swaps in the login screen.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        // Reopening with the same intent checks that close ends with RESULT_CANCELED.
        card = open(opened.intent).get();
        card.findViewById(R.id.button_close).performClick();
        TestSupport.advance(800);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
    }

    @Test
    public void memberWithoutCardIsSentToPointCardPageAndKeepsOnePanel() {
        login(0);
        ActivityController<MemberCardActivity> controller = open(new Intent(app, MemberCardActivity.class));
        MemberCardActivity card = controller.get();
        card.findViewById(R.id.button_register_pontaid).performClick();
        assertEquals("https://id.store.example/pn/pointstatus/pointview/",
                shadowOf(card).getNextStartedActivity().getDataString());

        // 戻ると再ログインする（ログインの鍵は伏せてあるので失敗し、画面はそのまま）
        controller.pause().resume();
        // Lets the re-login triggered by resume settle before the panel count is checked.
        TestSupport.advance(800);
        // A single child shows resuming did not stack a second panel on the first.
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.card_layout)).getChildCount());
        assertFalse(card.isFinishing());
    }

    @Test
    public void cardHolderSeesBrandedSecureBarcode() {
        login(2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lws_docomo_id_enc2", "9876543210987").commit();
        MemberCardActivity card = open(new Intent(app, MemberCardActivity.class)).get();
        TestSupport.idle();

        // Color.rgb(204, 0, 51) is 0xFFCC0033, the bar colour for this card type.
        assertEquals(Color.rgb(204, 0, 51), ((ColorDrawable) card.findViewById(R.id.leftView).getBackground()).getColor());
        assertEquals(app.getString(R.string.dpoint_point_label), ((TextView) card.findViewById(R.id.labelPointTitle)).getText().toString());
        assertEquals(R.drawable.dpoint_icon, shadowOf(((ImageView) card.findViewById(R.id.imageViewLogo)).getDrawable()).getCreatedFromResId());
        // Glide keeps its Request as the target view's tag, so a Request tag means an image load
        // was started on animationView.
        assertTrue(card.findViewById(R.id.animationView).getTag() instanceof com.bumptech.glide.request.Request);
        // The FLAG_SECURE bit must be set so the card window cannot be captured in screenshots.
        assertTrue((card.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The stored number can only be decrypted with the hidden key: no number stands in for it.
        assertEquals("", ((TextView) card.findViewById(R.id.labelBarCode)).getText().toString());
        // After idle the loading dialog must not still be showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineBacklogBlocksTheTabOver100AndWarnsOnceOver50() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // 101 logs is over 100, so the card tab starts nothing and shows the over-100 message
        // instead.
        TestSupport.addCardLogs(101);
        MainActivity main = TestSupport.startMain();
        assertNull(tapCardTab(main));
        assertEquals(app.getString(R.string.mobilecard_dialog_message_over100),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // Clearing the logs and adding 51 moves into the over-50 band, where the tab opens the
        // screen with a one-time warning.
        MemberCardLogManager.getInstance(app).deleteLogs();
        TestSupport.addCardLogs(51);
        login(1);
        // Advancing 800 ms lets the first tab tap's lock run out before the next tap.
        TestSupport.advance(800);
        MemberCardActivity card = open(tapCardTab(main).intent).get();
        DialogFragment warning = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getName());
        assertEquals(app.getString(R.string.mobilecard_dialog_message_over50),
                ((TextView) warning.getDialog().findViewById(R.id.message)).getText().toString());
        warning.getDialog().findViewById(R.id.button_ok).performClick();
        // OK records the warning as shown, which the last reopen depends on.
        assertTrue(MemberCardLogManager.getInstance(app).isOver50DialogDisplayed());

        // オフラインではタブは効かず、中央のカードボタンで閉じる
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_menu_unavailable).getVisibility());
        // Home leaves the activity running here.
        card.findViewById(R.id.button_home).performClick();
        assertFalse(card.isFinishing());
        // This button closes with the slide-out, so finishing is only seen after 800 ms.
        card.findViewById(R.id.menu_unavailable_3).performClick();
        TestSupport.advance(800);
        assertTrue(card.isFinishing());

        card = open(new Intent(app, MemberCardActivity.class)).get();
        // Although 51 logs remain, the shown mark keeps the warning from appearing again.
        assertNull(card.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getName()));
    }
}
