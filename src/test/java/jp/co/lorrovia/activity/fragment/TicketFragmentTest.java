/*
 * Drives the ticket screen end to end in Robolectric. It clicks the ticket card on the main
 * activity and waits for the loading dialog to go away. It then checks the current list against
 * what TicketLogic reads, switches to the future list, opens and closes the header popup in two
 * ways, and goes back to the home fragment. Each step runs on the screen the previous step left,
 * so the checks depend on this order.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.searchlogic.TicketLogic;
import jp.co.lorrovia.activity.view.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void ticketCardOpensCurrentAndFutureListsAndTheAboutPopupThenBackGoesHome() {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.ticket_card_layout).performClick();
        // Waits until the latest dialog is no longer a showing LoadingDialog. If no dialog was
        // ever shown, getLatestDialog is null, instanceof is false and the condition holds at
        // once.
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TicketFragment);

        // A separate TicketLogic reads the same stored tickets, so its list sizes and first name
        // are what the screen should show.
        TicketLogic tickets = new TicketLogic(activity);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Builds the ListView's item views so getChildAt(0) below has a row whose name field can
        // be read.
        shadowOf(list).populateItems();
        assertEquals(tickets.getTickets().size(), list.getCount());
        assertEquals(tickets.getTickets().get(0).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.button_next_ticket).performClick();
        // Checked before comparing sizes, so the test cannot pass with both the future list and
        // the expected list empty.
        assertTrue(list.getCount() > 0);
        assertEquals(tickets.getFutureTickets().size(), list.getCount());

        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        // The popup is detected by counting the children of main_layout. Opening it adds one view,
        // and both back and the close button must remove it again.
        int views = main.getChildCount();
        activity.findViewById(R.id.button_header_menu).performClick();
        assertEquals(views + 1, main.getChildCount());
        activity.onBackPressed();
        assertEquals(views, main.getChildCount());
        activity.findViewById(R.id.button_header_menu).performClick();
        // The close button is looked up inside main_layout because it belongs to the popup view
        // that was just added there.
        main.findViewById(R.id.button_close).performClick();
        assertEquals(views, main.getChildCount());

        TestSupport.advance(800);
        activity.onBackPressed();
        TestSupport.idle();
        // After the popup is gone, back leaves the ticket screen and the container holds
        // HomeFragment again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
