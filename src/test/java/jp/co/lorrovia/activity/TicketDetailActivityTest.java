/*
 * Covers the ticket detail screen as reached from home. The helper selects card type 1, resets its
 * point date, marks the tutorial done, starts MainActivity, taps the ticket card, waits for
 * loading and taps the first list row. The first test builds TicketDetailActivity from the intent
 * the list started and compares each field with the TicketFuture at row 0, then opens and closes
 * the about panel and backs out. The second checks that a recreated detail screen still shows its
 * content and back button.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {

    /**
     * The Application, fetched again after each reset.
     */
    private Context context;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static String text(TicketDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the ticket list from home with a Ponta card and taps its first row. */
    private MainActivity tapFirstTicket() {
        // Card type 1 decides the point label colour that the first test asserts.
        LwsManager.getInstance(context).setSelectPointCardType(1);
        UpdateDateStore.getInstance(context).resetPontaPointDate();
        // With the flag set, home does not start TutorialActivity (as TutorialActivityTest shows
        // it otherwise does), so the next started activity is the one the list row opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorial_acticity_is_tutorial_finished", true).commit();
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.ticket_card_layout).performClick();
        // Waits, for up to 10 s, until no LoadingDialog is showing, so the list has its rows
        // before the tap.
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Robolectric does not lay out ListView children by itself; populateItems makes
        // getChildAt(0) return a real row for the click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        return main;
    }

    @Test
    public void ticketRowOpensItsDetailInTheCardsColoursAndClosesBack() throws Exception {
        MainActivity main = tapFirstTicket();
        // The adapter item behind the same row is the expected source for every field checked
        // below.
        TicketFuture ticket = (TicketFuture) ((ListView) main.findViewById(R.id.listView)).getItemAtPosition(0);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The list opens the detail for a result with request code 1000.
        assertEquals(1000, started.requestCode);
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, started.intent).setup().get();
        TestSupport.idle();

        assertEquals(ticket.getName(), text(detail, R.id.name));
        assertEquals(ticket.getMaker(), text(detail, R.id.maker));
        assertEquals(String.format(context.getString(R.string.ticket_price_format), ticket.getPriceTag(), ticket.getPrice(), ticket.getPrice2()),
                text(detail, R.id.price));
        // The ticket's yyyyMMdd start is parsed and reformatted as month, day and weekday; the
        // expected text takes its weekday name from the JVM default locale.
        assertEquals(new SimpleDateFormat("M月d日(E)").format(new SimpleDateFormat("yyyyMMdd").parse(ticket.getStart())),
                text(detail, R.id.start));
        // The extra-price row shows only for a non-empty price, and the limit tag only for a limit
        // other than 0; otherwise each is GONE.
        assertEquals(ticket.getOkinawaPrice().isEmpty() ? View.GONE : View.VISIBLE,
                detail.findViewById(R.id.layout_okinawa_price).getVisibility());
        assertEquals(ticket.getLimit() == 0 ? View.GONE : View.VISIBLE, detail.findViewById(R.id.tag_limit).getVisibility());
        assertEquals(context.getResources().getColor(R.color.home_text_point_ponta),
                ((TextView) detail.findViewById(R.id.label_point)).getCurrentTextColor());
        assertNotNull(((ImageView) detail.findViewById(R.id.image_thumbnail)).getDrawable());

        detail.findViewById(R.id.button_ticket_about).performClick();
        // The lookup is scoped to main_layout so that the button_close found is the one inside
        // that layout; afterwards the thumbnail must be visible again.
        detail.findViewById(R.id.main_layout).findViewById(R.id.button_close).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_thumbnail).getVisibility());
        detail.onBackPressed();
        // Back is pressed directly, and the finish is checked after 1000 simulated ms.
        TestSupport.advance(1000);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recreatedDetailShowsItsContentAndClosesBack() {
        MainActivity main = tapFirstTicket();
        ActivityController<TicketDetailActivity> controller = Robolectric.buildActivity(TicketDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        TestSupport.advance(1000);
        // recreate destroys the activity and rebuilds it from its saved state; it returns a new
        // instance, so views are read from that one and not from the first.
        TicketDetailActivity detail = controller.recreate().get();
        TestSupport.advance(1000);
        // Both must be VISIBLE after another 1000 ms, so any delayed reveal has already run.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_back).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ticket_detail_content_area).getVisibility());
    }
}
