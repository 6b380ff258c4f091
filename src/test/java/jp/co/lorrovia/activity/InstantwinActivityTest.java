/*
 * Robolectric tests for the instant-win screen opened from the home header star. They cover which
 * fragment opens, tab results handed back to MainActivity, the draw result flow through the star
 * gauge to the prize screen, the history popup, a stored star count that can't be decrypted, and
 * teardown while animations run. Helpers open the screen, inject a draw result as the draw
 * listener would, and read views, drawable ids and, by reflection, the gauge's slice goals. Timing
 * rests on TestSupport.advance moving the clock on by fixed amounts.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.InstantwinHistoryDao;
import jp.co.lorrovia.activity.fragment.InstantwinFragment;
import jp.co.lorrovia.activity.fragment.InstantwinStartFragment;
import jp.co.lorrovia.activity.fragment.StampFragment;
import jp.co.lorrovia.activity.fragment.StarGaugeFragment;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.ReviewRequestStore;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.request.result.ResponseHolder;
import jp.co.lorrovia.activity.request.result.SearchOptions;

@RunWith(RobolectricTestRunner.class)
public class InstantwinActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private ActivityController<InstantwinActivity> screen;

    @Before
    public void setUp() {
        TestSupport.reset();
        LwsManager lws = LwsManager.getInstance(RuntimeEnvironment.getApplication());
        // Each test starts logged in with card type 1 and a saved last login date; tests that need
        // card type 2 switch it themselves.
        lws.setLoginStatus("1");
        lws.setSelectPointCardType(1);
        lws.saveLastLoginDate();
    }

    /** Taps the home header star and starts the screen it asks for. */
    private InstantwinActivity open() {
        // main is created once per test and reused, so the screen can be opened again and its
        // results returned to the same MainActivity.
        if (main == null) {
            main = TestSupport.startMain();
        }
        main.findViewById(R.id.button_home_header).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // The header star must ask for the screen with request code 1002; main later receives the
        // result under that same intent.
        assertEquals(1002, started.requestCode);
        screen = Robolectric.buildActivity(InstantwinActivity.class, started.intent).setup();
        InstantwinActivity iw = screen.get();
        // Lets posted start-up work on the new screen run before the test looks at it.
        TestSupport.advance(800);
        return iw;
    }

    /** Hands the screen a draw result as the draw listener does, then plays it from the star screen. */
    private InstantwinActivity draw(int before, int get, int prizeKind, int prizeValue) {
        InstantwinActivity iw = play(before, get, prizeKind, prizeValue);
        // Waits out the result fragment before tapping through to the gauge, then gives the gauge
        // time to appear.
        TestSupport.advance(3000);
        iw.findViewById(R.id.button_show_gauge).performClick();
        TestSupport.advance(1000);
        return iw;
    }

    /** As draw, but returns as soon as the star screen is asked for. */
    private InstantwinActivity play(int before, int get, int prizeKind, int prizeValue) {
        InstantwinActivity iw = open();
        SearchOptions result = new SearchOptions();
        result.setBeforeStarPoint(before);
        result.setEarnedStarPoint(get);
        // A prize kind of 0 means no prize, so hasPrize follows whether the kind is non-zero.
        result.setHasPrize(prizeKind != 0);
        result.setPrizeKind(prizeKind);
        result.setPrizeValue(prizeValue);
        iw.setDrawResult(result);
        iw.showResultFragment();
        return iw;
    }

    private static Fragment shown(InstantwinActivity iw) {
        return iw.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int image(InstantwinActivity iw, int id) {
        return shadowOf(((ImageView) iw.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Goal values of the gauge's slices (filled, rest). */
    private static List<Float> gauge(InstantwinActivity iw) throws Exception {
        View graph = iw.findViewById(R.id.graph);
        // slices and goalValue are private fields of the graph view, read by reflection; renaming
        // either one breaks this helper.
        Field slices = graph.getClass().getDeclaredField("slices");
        slices.setAccessible(true);
        List<Float> goals = new ArrayList<Float>();
        for (Object slice : (List<?>) slices.get(graph)) {
            Field goal = slice.getClass().getDeclaredField("goalValue");
            goal.setAccessible(true);
            goals.add((Float) goal.get(slice));
        }
        return goals;
    }

    private static String text(InstantwinActivity iw, int id) {
        return ((TextView) iw.findViewById(id)).getText().toString();
    }

    @Test
    public void headerStarOpensStartOrGaugeByTodaysDrawAndTabsReturnToMain() {
        InstantwinActivity iw = open();
        assertTrue(shown(iw) instanceof InstantwinStartFragment);
        iw.findViewById(R.id.button_setting).performClick();
        TestSupport.advance(1000);
        // A tab button closes the screen and returns the tapped view id under VIEW_ID.
        assertTrue(iw.isFinishing());
        assertEquals(R.id.button_setting, shadowOf(iw).getResultIntent().getIntExtra("VIEW_ID", 0));

        // Recording today's draw makes the next opening show the gauge instead of the start
        // fragment.
        UpdateDateStore.getInstance(main).setInstantWinDate();
        iw = open();
        assertTrue(shown(iw) instanceof StarGaugeFragment);
        iw.findViewById(R.id.button_card).performClick();
        ShadowActivity.IntentForResult card = shadowOf(iw).getNextStartedActivityForResult();
        assertEquals(1001, card.requestCode);
        // A tab result from the card screen (request code 1001) makes this screen finish too; its
        // result is then forwarded to main, which shows the stamp fragment for that id.
        shadowOf(iw).receiveResult(card.intent, Activity.RESULT_OK, new Intent().putExtra("VIEW_ID", R.id.button_stamp));
        assertTrue(iw.isFinishing());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(iw).getResultIntent());
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StampFragment);
    }

    @Test
    public void drawEndsInSystemErrorDialog() {
        InstantwinActivity iw = open();
        // Here the draw is expected to end in the system error dialog, with the start fragment
        // still shown and no draw result stored.
        iw.findViewById(R.id.button_start).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(iw.getString(R.string.dialog_system_error_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(shown(iw) instanceof InstantwinStartFragment);
        assertNull(iw.getDrawResult());
    }

    @Test
    public void starImageByCount() {
        InstantwinActivity iw = open();
        SearchOptions result = new SearchOptions();
        result.setEarnedStarPoint(3);
        iw.setDrawResult(result);
        iw.showResultFragment();
        TestSupport.advance(3000);
        // 3 stars give the silver image; getStarWinImage gives normal for 1, silver for 2 and gold
        // for 5.
        assertEquals(R.drawable.star_silver_starget, image(iw, R.id.image_star));
        assertTrue(text(iw, R.id.text_star).contains("3"));
        assertEquals(R.drawable.star_normal_starget, iw.getStarWinImage(1));
        assertEquals(R.drawable.star_silver_starget, iw.getStarWinImage(2));
        assertEquals(R.drawable.star_gold_starget, iw.getStarWinImage(5));
    }

    @Test
    public void gaugeWrapsPastTenThenDoubleChancePrize() throws Exception {
        // 7 before plus 5 earned is 12, which wraps past 10 to 2 filled and 8 left; prize kind 2
        // with 150 then shows in the prize screen's header.
        InstantwinActivity iw = draw(7, 5, 2, 150);
        assertEquals(List.of(2f, 8f), gauge(iw));
        TestSupport.advance(6000);
        assertTrue(shown(iw) instanceof InstantwinFragment);
        assertTrue(text(iw, R.id.text_header_message).contains("150"));
        assertEquals(4, ((ViewGroup) iw.findViewById(R.id.prize_point_layout)).getChildCount());
        ReviewRequestStore review = ReviewRequestStore.getInstance(iw);
        // After this win the review request is marked shown but not updated.
        assertTrue(review.isReviewShown());
        assertFalse(review.isReviewUpdated());
    }

    @Test
    public void doubleChanceLoseShowsLoseImageAndBackToGauge() throws Exception {
        // 3 plus 4 fills 7 with 3 left; prize kind 1 with value 3 ends on the lose image with no
        // prize points and no review request.
        InstantwinActivity iw = draw(3, 4, 1, 3);
        assertEquals(List.of(7f, 3f), gauge(iw));
        TestSupport.advance(3000);
        assertTrue(shown(iw) instanceof InstantwinFragment);
        assertEquals(R.drawable.star_silver_instantwinlose, image(iw, R.id.image_instantwin_result));
        assertEquals(0, ((ViewGroup) iw.findViewById(R.id.prize_point_layout)).getChildCount());
        assertFalse(ReviewRequestStore.getInstance(iw).isReviewShown());
        iw.findViewById(R.id.button_show_star_gauge).performClick();
        TestSupport.idle();
        // Going back to the gauge clears the stored draw result.
        assertNull(iw.getDrawResult());
        assertTrue(shown(iw) instanceof StarGaugeFragment);
    }

    @Test
    public void historyFetchedWhenStaleAndReadFromTableWhenFresh() {
        // Today's draw is marked so the gauge opens; the history date is not, so the first tap
        // tries to fetch history and ends in the error dialog without a popup.
        UpdateDateStore.getInstance(RuntimeEnvironment.getApplication()).setInstantWinDate();
        InstantwinActivity iw = open();
        ViewGroup popupLayer = iw.findViewById(R.id.layout_popup);
        iw.findViewById(R.id.button_history).performClick();
        TestSupport.idle();
        assertEquals(iw.getString(R.string.dialog_system_error_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals(0, popupLayer.getChildCount());

        ArrayList<ResponseHolder> rows = new ArrayList<ResponseHolder>();
        ResponseHolder row = new ResponseHolder();
        row.setLotteryDate("20240105120000");
        row.setPoint(30);
        rows.add(row);
        SQLiteDatabase db = DatabaseHelper.getInstance(iw).getWritableDatabase();
        new InstantwinHistoryDao().insertAll(db, rows);
        // Marking the history date makes the next tap read the inserted row from the table instead
        // of fetching.
        UpdateDateStore.getInstance(iw).setInstantWinHistoryDate();
        iw.findViewById(R.id.button_history).performClick();
        ListView list = iw.findViewById(R.id.list_history);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        // The stored timestamp is shown as a year, month and day date, and 30 points as "30ポイント".
        assertEquals("2024年1月5日", ((TextView) item.findViewById(R.id.text_lottery_date)).getText().toString());
        assertEquals("30ポイント", ((TextView) item.findViewById(R.id.text_lottery_result)).getText().toString());
        // The first back closes only the history popup; the second finishes the screen after its
        // close delay.
        iw.onBackPressed();
        assertEquals(0, popupLayer.getChildCount());
        assertFalse(iw.isFinishing());
        iw.onBackPressed();
        TestSupport.advance(1000);
        assertTrue(iw.isFinishing());
    }

    @Test
    public void anUndecryptableStoredStarCountShowsAnEmptyGauge() {
        LwsManager.getInstance(RuntimeEnvironment.getApplication()).setSelectPointCardType(2);
        // An unreadable value under the card type 2 star-count key must make the gauge fall back
        // to zero stars rather than fail.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lws_docomo_instantwin_star_num2", "0a1b2c").commit();
        UpdateDateStore.getInstance(RuntimeEnvironment.getApplication()).setInstantWinDate();
        InstantwinActivity iw = open();
        assertTrue(shown(iw) instanceof StarGaugeFragment);
        assertEquals(0, iw.getDisplayCount());
    }

    @Test
    public void gaugeHeaderShowsTheStarsGot() {
        InstantwinActivity iw = draw(2, 3, 0, 0);
        // With no prize the gauge header uses the star format with the 3 stars earned.
        assertEquals(iw.getString(R.string.instantwin_result_header_message_star_format, 3), text(iw, R.id.text_header_message));
    }

    @Test
    public void leavingDuringTheGaugeOrThePrizeWaitDoesNotCrash() {
        InstantwinActivity iw = play(7, 5, 2, 150);
        TestSupport.advance(3000);
        // Frames come only as the clock moves on, so the screen can go while the gauge still fills.
        ShadowChoreographer.setPaused(true);
        iw.findViewById(R.id.button_show_gauge).performClick();
        TestSupport.advance(100);
        assertTrue(shown(iw) instanceof StarGaugeFragment);
        // The screen is destroyed while the gauge still fills; advancing afterwards runs any
        // pending callbacks against the destroyed screen, and the test passes if none throws.
        screen.pause().stop().destroy();
        TestSupport.advance(3000);
        // Frames resume for the prize cases below.
        ShadowChoreographer.setPaused(false);
        // Both prize artworks (card types 1 and 2): the screen goes while the points wait to show.
        for (int card = 1; card <= 2; card++) {
            LwsManager.getInstance(main).setSelectPointCardType(card);
            iw = play(7, 5, 2, 150);
            TestSupport.advance(3000);
            iw.findViewById(R.id.button_show_gauge).performClick();
            TestSupport.advance(2500);
            // Polls in 50 steps, at most 40 times, until the prize fragment shows with its result
            // image hidden, while the points are still waiting to appear.
            for (int i = 0; i < 40 && !(shown(iw) instanceof InstantwinFragment
                    && iw.findViewById(R.id.image_instantwin_result).getVisibility() == View.GONE); i++) {
                TestSupport.advance(50);
            }
            // No prize points yet, so the destroy below happens during that wait.
            assertEquals(0, ((ViewGroup) iw.findViewById(R.id.prize_point_layout)).getChildCount());
            screen.pause().stop().destroy();
            TestSupport.advance(3000);
        }
    }
}
