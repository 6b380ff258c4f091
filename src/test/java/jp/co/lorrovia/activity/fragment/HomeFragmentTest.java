/*
 * Exercises the home tab inside MainActivity end to end. Each test resets the singletons, marks
 * the tutorial done so home opens nothing extra, starts MainActivity and waits out its loads. Most
 * expected values come from the same logic classes home uses (TicketLogic, PickupLogic,
 * UpdateDateStore), so the screen is compared with that data rather than with fixed text. The
 * tests cover the guest and member layouts, a point fetch that ends in a dash, starts with no
 * network, a failed feed, the pickup, app pickup and gift pages with their results, and loads held
 * over a pause.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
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
import org.robolectric.shadows.ShadowWebView;

import jp.co.lorrovia.activity.GiftActivity;
import jp.co.lorrovia.activity.LawsonIdRegisterActivity;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.PickupActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.searchlogic.PickupLogic;
import jp.co.lorrovia.activity.searchlogic.TicketLogic;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.ticket.model.TicketSummary;
import jp.co.lorrovia.activity.util.ImageCache;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The Application, fetched again after each reset.
     */
    private Context context;
    /**
     * Its default preferences, where the tutorial flag, stored points and update dates live.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag keeps home from starting TutorialActivity, which would otherwise come first in
        // the started-activity queue.
        prefs.edit().putBoolean("tutorial_acticity_is_tutorial_finished", true).commit();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog's R.id.title text, or null when no dialog was made or it is no
     * longer showing; it assumes the dialog's layout has that id.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /**
     * The pickup rows are the direct children of pickup_layout, compared by index with the pickups
     * in feed order.
     */
    private static ViewGroup pickupRows(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.pickup_layout);
    }

    @Test
    public void guestHomeShowsTicketCardPickupsAndImages() {
        MainActivity activity = TestSupport.startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.unauthenticated_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.authenticated_layout).getVisibility());

        // The expected ticket is read through TicketLogic from the same data the screen loaded.
        TicketFuture ticket = new TicketLogic(activity).getFirstTicket();
        assertNotNull("this month's feed has a current ticket", ticket);
        assertEquals(ticket.getName(), text(activity, R.id.name));
        assertEquals(ticket.getMaker(), text(activity, R.id.maker));
        assertEquals(View.GONE, activity.findViewById(R.id.error_ticket_not_found).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.recommend_item_image)).getDrawable());
        // The thumbnail must also sit in ImageCache, keyed by the ticket's thumbnail value.
        assertNotNull(ImageCache.getBitmap(ticket.getThumbnail()));

        // A guest gets a row for each pickup but the app-only (apli 1) ones.
        ArrayList<String> titles = new ArrayList<String>();
        // Each expected title ends in a newline, as the row's text does. For example, three
        // pickups of which one has count 1 give two rows.
        for (TicketSummary pickup : new PickupLogic(activity).loadPickups()) {
            if (pickup.getCount() != 1) {
                titles.add(pickup.getName() + "\n");
            }
        }
        assertFalse(titles.isEmpty());
        ViewGroup rows = pickupRows(activity);
        assertEquals(titles.size(), rows.getChildCount());
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), text(rows.getChildAt(i), R.id.pickup_text));
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.pickup_image)).getDrawable());
        }
        // After a successful load, neither section is stale.
        assertFalse(UpdateDateStore.getInstance(context).isTicketStale());
        assertFalse(UpdateDateStore.getInstance(context).isPickupStale());

        activity.findViewById(R.id.button_register_ponta_card).performClick();
        // The register button uses a plain startActivity, so getNextStartedActivity sees it.
        assertEquals(LawsonIdRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberPointFetchEndsInDashWrittenToTheSelectedCardsStore() {
        // Card type 2 gives the member layout and that card's gift message. Points are stored for
        // both cards so the test can tell which one the failed fetch clears.
        LwsManager.getInstance(context).setSelectPointCardType(2);
        prefs.edit().putString("lws_ponta_point_enc2", "p").putString("lws_docomo_point_enc2", "d").commit();
        MainActivity activity = TestSupport.startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.authenticated_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.unauthenticated_layout).getVisibility());
        assertEquals(context.getString(R.string.home_gift_message_docomo), text(activity, R.id.gift_description));
        // The request key is hidden: the fetch fails, "-" is shown and replaces the d card's point only.
        assertEquals("-", text(activity, R.id.point_card_point));
        assertFalse(prefs.contains("lws_docomo_point_enc2"));
        assertTrue(prefs.contains("lws_ponta_point_enc2"));
        assertEquals(context.getString(R.string.dialog_system_error_title), dialogTitle());

        ((TextView) activity.findViewById(R.id.point_card_point)).setText("");
        activity.findViewById(R.id.button_point_refresh).performClick();
        // AsyncTasks run inline (set up by TestSupport.reset), so one idle finishes the refresh.
        TestSupport.idle();
        assertEquals("-", text(activity, R.id.point_card_point));
    }

    @Test
    public void freshSectionsComeFromTheTablesAndStaleOnesNeedTheNetwork() {
        // The first start loads over the network and records the ticket name; after that, the
        // connectivity manager reports no active network.
        String name = text(TestSupport.startMain(), R.id.name);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The second reset rebuilds the singletons. The offline start must still show the same
        // ticket and some pickups, with no dialog, so they come from what was stored.
        TestSupport.reset();
        MainActivity offline = TestSupport.startMain();
        assertEquals(name, text(offline, R.id.name));
        assertTrue(pickupRows(offline).getChildCount() > 0);
        assertEquals(null, dialogTitle());

        // Removing the ticket update date makes that section stale, so the next offline start
        // needs the network and shows the network error dialog.
        prefs.edit().remove("pref_key_ticket_update_date").commit();
        TestSupport.reset();
        TestSupport.startMain();
        assertEquals(context.getString(R.string.dialog_network_error_title), dialogTitle());
    }

    @Test
    public void failedFeedEndsInTheServerErrorDialogAndStaysStale() throws Exception {
        // The activity is only created and started, so the loader exists but has not run; its URL
        // is swapped before resume starts the loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        Object home = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // ticketLoader holds a TicketLogic, whose private url field is then replaced by
        // reflection.
        Object loader = field(HomeFragment.class, "ticketLoader").get(home);
        // A month the feed does not have: the server answers 404.
        field(TicketLogic.class, "url").set(loader, "https://www.store.example/app/trial/13.xml");
        MainActivity activity = controller.resume().visible().get();
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));

        assertEquals(context.getString(R.string.dialog_system_error_title), dialogTitle());
        assertTrue(UpdateDateStore.getInstance(context).isTicketStale());
        assertFalse(UpdateDateStore.getInstance(context).isPickupStale());
        // The pickup load does not depend on the ticket feed: it still succeeds and fills the
        // rows, while the ticket name stays empty.
        assertTrue(pickupRows(activity).getChildCount() > 0);
        assertEquals("", text(activity, R.id.name));
    }

    /**
     * Looks up a field declared on the class itself, not an inherited one, and opens it for get
     * and set; it throws NoSuchFieldException if the field is renamed.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void pickupRowOpensItsPageWhichClosesBackToHome() {
        MainActivity activity = TestSupport.startMain();
        pickupRows(activity).getChildAt(0).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1003 is the request code for the pickup page.
        assertEquals(1003, started.requestCode);
        String url = started.intent.getStringExtra("URL");
        assertTrue(url.startsWith("https://www.store.example/app/pickup/page/"));

        PickupActivity page = Robolectric.buildActivity(PickupActivity.class, started.intent).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView));
        // The page must load exactly the URL the row passed in the URL extra.
        assertEquals(url, web.getLastLoadedUrl());
        page.findViewById(R.id.button_close).performClick();
        TestSupport.advance(1000);
        assertTrue(page.isFinishing());
    }

    @Test
    public void memberAppPickupRowGoesThroughTimeSyncWhichEndsInItsErrorPath() {
        // With this login status every pickup gets a row, app-only ones included, so the row count
        // equals the pickup count.
        LwsManager.getInstance(context).setLoginStatus("1");
        UpdateDateStore.getInstance(context).resetApiLawsonId();
        MainActivity activity = TestSupport.startMain();

        ArrayList<TicketSummary> pickups = new PickupLogic(activity).loadPickups();
        int apli = 0;
        // Finds the first app-only pickup. The loop has no bound, so a feed without one ends in an
        // IndexOutOfBoundsException.
        while (pickups.get(apli).getCount() != 1) {
            apli++;
        }
        assertEquals(pickups.size(), pickupRows(activity).getChildCount());
        pickupRows(activity).getChildAt(apli).performClick();
        TestSupport.idle();

        // The time sync request's key is hidden, so it ends in the system error, not in a page.
        assertEquals(context.getString(R.string.dialog_system_error_title), dialogTitle());
        // No page is started for a result when the sync fails.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void giftCardOpensTheGiftPageWhoseTabButtonSwitchesTheTab() {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.gift_card_layout).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 1005 is the request code for the gift page.
        assertEquals(1005, started.requestCode);
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, started.intent).setup().get();
        assertEquals("https://www.store.example/sp/service/gift/lsg/",
                shadowOf((android.webkit.WebView) gift.findViewById(R.id.webView)).getLastLoadedUrl());
        // The page's settings tab button finishes it with RESULT_OK and a result intent.
        gift.findViewById(R.id.button_setting).performClick();
        TestSupport.advance(1000);
        assertTrue(gift.isFinishing());

        ShadowActivity shadowGift = shadowOf(gift);
        assertEquals(Activity.RESULT_OK, shadowGift.getResultCode());
        // Robolectric does not pass results between activities by itself, so the gift page's code
        // and intent are handed to home here.
        shadowOf(activity).receiveResult(started.intent, shadowGift.getResultCode(), shadowGift.getResultIntent());
        TestSupport.idle();
        // Home acts on the returned tab id by switching its container to SettingsFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void loadsStillQueuedWhenTheScreenPausesRunOnResume() {
        UpdateDateStore dates = UpdateDateStore.getInstance(context);
        // The activity is resumed with no idle yet, so both loads are still queued.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The ticket load runs; the pickup load still waits in the queue when the screen pauses.
        controller.pause();
        TestSupport.idleUntil(() -> !dates.isTicketStale());
        // The pickup section is still stale after the ticket load ended, which shows the paused
        // screen held that load back.
        assertTrue(dates.isPickupStale());
        MainActivity activity = controller.resume().get();
        // The resume releases the held load; idleUntil waits for it, within its 10 s cap.
        TestSupport.idleUntil(() -> !dates.isPickupStale());
        assertTrue(pickupRows(activity).getChildCount() > 0);
    }
}
