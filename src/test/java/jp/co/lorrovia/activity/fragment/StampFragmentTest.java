/*
 * Robolectric tests of the stamp screen for a logged-in member. They cover a load that ends in
 * error dialogs and an info popup layered on the main layout. They also cover a campaign card
 * filled from a result handed straight to the fragment's load listener, and leaving the screen
 * while a load is still pending. setUp marks the member as logged in, with a card type and a last
 * login date, before any activity starts. Tests open the screen either from the tab bar, which
 * shows no header back button, or from the home screen's own stamp button, which does.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.StampPrivilegeActivity;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.data.dto.ProductDto;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.task.ReceiptStampTask;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class StampFragmentTest {

    private MainActivity main;
    /**
     * Holds the network info taken when going offline, so setOnline(true) can put it back; it
     * stays null until setOnline(false) has run once.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        TestSupport.reset();
        LwsManager lws = LwsManager.getInstance(RuntimeEnvironment.getApplication());
        lws.setLoginStatus("1");
        lws.setSelectPointCardType(1);
        lws.saveLastLoginDate();
    }

    /** Taps a button of the tab bar (the home screen has its own stamp button). */
    private void tab(int id) {
        ((View) main.findViewById(R.id.button_home).getParent()).findViewById(id).performClick();
        TestSupport.advance(800);
    }

    /**
     * Looks the view up from the activity root; for button_stamp this reaches the home screen's
     * button, unlike tab.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        TestSupport.advance(800);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the newest dialog is still showing, then returns its title text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // Only going offline saves the current network, so calling setOnline(true) first would
            // install null and leave the device offline.
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void stampLoadEndsInErrorDialogs() {
        main = TestSupport.startMain();
        tab(R.id.button_stamp);
        assertTrue(shown() instanceof StampFragment);
        assertEquals(View.GONE, main.findViewById(R.id.button_header_back).getVisibility());
        // With the default setup, the first load ends in the system error dialog.
        assertEquals(main.getString(R.string.dialog_system_error_title), dialogTitle());

        setOnline(false);
        // Leaving for home and returning opens the stamp screen again, so its load runs while
        // offline and ends in the network error dialog.
        tab(R.id.button_home);
        tab(R.id.button_stamp);
        assertTrue(shown() instanceof StampFragment);
        assertEquals(main.getString(R.string.dialog_network_error_title), dialogTitle());
    }

    @Test
    public void infoPopupClosesFirstOnBackThenBackReturnsHome() {
        main = TestSupport.startMain();
        // ホームのスタンプボタンから開く（戻るボタン付き）
        tap(R.id.button_stamp);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_header_back).getVisibility());
        ViewGroup layer = main.findViewById(R.id.main_layout);
        // Child count before the popup; the header menu must add exactly one view to main_layout.
        int children = layer.getChildCount();
        tap(R.id.button_header_menu);
        assertEquals(children + 1, layer.getChildCount());
        // Back first removes the popup and leaves the stamp screen in place.
        main.onBackPressed();
        assertEquals(children, layer.getChildCount());
        assertTrue(shown() instanceof StampFragment);

        tap(R.id.button_header_menu);
        main.findViewById(R.id.button_close).performClick();
        assertEquals(children, layer.getChildCount());
        // With no popup left, back leaves the stamp screen for HomeFragment, the screen it was
        // opened from.
        main.onBackPressed();
        TestSupport.advance(800);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void campaignCardExpandsCollapsesAndPrivilegePageNeedsNetwork() throws Exception {
        main = TestSupport.startMain();
        tab(R.id.button_stamp);
        ProductDto campaign = new ProductDto();
        campaign.setCampaignName("春のスタンプ");
        campaign.setGrantStart("20240301000000");
        campaign.setGrantEnd("20240331235959");
        campaign.setExchangeEnd("20240430235959");
        campaign.setGiftName("お茶1本");
        campaign.setStampNum(23);
        campaign.setMaxStampNum(30);
        campaign.setImageUrl("http://www.store.example/app/pickup/img/p01.png");
        campaign.setStampImageUrl("http://www.store.example/app/pickup/img/p02.png");
        campaign.setPrivilegeUrl("https://www.store.example/campaign/1/");
        ArrayList<ProductDto> campaigns = new ArrayList<ProductDto>();
        campaigns.add(campaign);
        // ReceiptStampTask は隠し値のためここでは結果を得られないので、タスクが結果を渡すリスナーへ取得成功時の結果を渡す
        Field listener = StampFragment.class.getDeclaredField("loadListener");
        listener.setAccessible(true);
        ((ReceiptStampTask.ResultListener) listener.get(shown()))
                .onResult(ReceiptStampTask.ResultListener.ResultCode.RESULT_OK, campaigns);
        // Idles so any work the listener posts to the main looper runs before the views are read.
        TestSupport.idle();

        assertEquals("春のスタンプ", ((TextView) main.findViewById(R.id.kikaku_title)).getText().toString());
        // Grant start and end are shown as year/month/day without zero padding, joined by " ~ ".
        assertEquals("2024/3/1 ~ 2024/3/31", ((TextView) main.findViewById(R.id.grant_period)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.stamp_sheet_num)).getText().toString().contains("3"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.stamp_image_3).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.stamp_image_4).getVisibility());
        // Only the type of the sheet background and the presence of a drawable in stamp_image_10
        // are checked, not the images themselves.
        assertTrue(main.findViewById(R.id.layout_stamp_sheet_bg).getBackground() instanceof BitmapDrawable);
        assertNotNull(((ImageView) main.findViewById(R.id.stamp_image_10)).getDrawable());

        View body = main.findViewById(R.id.open_stamp_body_layout);
        ImageView toggle = main.findViewById(R.id.button_toggle);
        // Clicking the header collapses the body and swaps the toggle icon; a second click
        // restores both.
        main.findViewById(R.id.stamp_header_layout).performClick();
        assertEquals(View.GONE, body.getVisibility());
        assertEquals(R.drawable.open_stamp, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.stamp_header_layout).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(R.drawable.close_stamp, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        setOnline(false);
        // When offline, the privilege button shows the network error dialog.
        main.findViewById(R.id.button_stamp_privilege).performClick();
        assertEquals(main.getString(R.string.dialog_network_error_title), dialogTitle());
        setOnline(true);
        main.findViewById(R.id.button_stamp_privilege).performClick();
        // When online, it starts StampPrivilegeActivity for a result with request code 1004,
        // passing the campaign's privilege URL as the URL extra.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1004, next.requestCode);
        assertEquals(StampPrivilegeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("https://www.store.example/campaign/1/", next.intent.getStringExtra("URL"));
    }

    @Test
    public void leavingBeforeTheStampResultArrivesDoesNotCrash() {
        // Built directly so the controller can drive pause, stop and destroy later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waits until no LoadingDialog from start-up is showing, then lets 800 ms pass before
        // tapping.
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
        TestSupport.advance(800);
        ((View) main.findViewById(R.id.button_home).getParent()).findViewById(R.id.button_stamp).performClick();
        // The stamp screen starts its load; the screen goes before the result is delivered.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof StampFragment);
        controller.pause().stop().destroy();
        // Idling after destroy runs the pending tasks, including any late result; the test passes
        // when none of them throws.
        TestSupport.idle();
    }
}
