package jp.co.lorrovia.activity.searchlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;

@RunWith(RobolectricTestRunner.class)
public class TicketLogicTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void monthsFeedIsSplitIntoCurrentAndFutureTablesByToday() {
        Context context = RuntimeEnvironment.getApplication();
        TicketLogic logic = new TicketLogic(context);
        List<Object> results = new ArrayList<Object>();
        logic.requestTickets(results::add);
        logic.requestFutureTickets(results::add);
        TestSupport.idleUntil(() -> results.size() == 2);
        assertEquals("[RESULT_OK, RESULT_OK]", results.toString());

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertTrue(DatabaseUtils.queryNumEntries(db, "lws_ticket") > 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "lws_ticket", "start > ? OR end < ?", new String[] {today, today}));
        assertTrue(DatabaseUtils.queryNumEntries(db, "lws_ticket_future") > 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "lws_ticket_future", "start <= ?", new String[] {today}));

        // Other card types see only the tickets open to everyone.
        LwsManager.getInstance(context).setSelectPointCardType(1);
        int open = 0;
        for (TicketFuture ticket : logic.getTickets()) {
            open += ticket.getLimit() == 0 ? 1 : 0;
        }
        LwsManager.getInstance(context).setSelectPointCardType(0);
        assertEquals(open, logic.getTickets().size());
    }
}
