/*
 * Tests how TicketLogic fetches the coupon feed and splits it by date into the current table
 * lws_ticket and the future table lws_ticket_future. It also covers filtering by point card type,
 * how the two DAOs store a row without a thumbnail, and whether reads leave the shared database
 * open. coupon builds feed XML for the test that serves its own answer. tearDown sets the default
 * ResponseCache back to null, so a cache installed during one test does not carry over to the
 * next.
 */
package jp.co.lorrovia.activity.searchlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.net.ResponseCache;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.data.dto.BaseSearchDto;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.TicketDao;
import jp.co.lorrovia.activity.db.dao.TicketFutureDao;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;

@RunWith(RobolectricTestRunner.class)
public class TicketLogicTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        ResponseCache.setDefault(null);
    }

    /** A coupon running from start to start. */
    private static String coupon(String id, String start) {
        // Start and end get the same value, so the coupon runs on that single day.
        StringBuilder xml = new StringBuilder("<coupon id=\"" + id + "\"><start>" + start + "</start><end>" + start + "</end>");
        // Every other element is written with the text x, so the coupon has each of these fields
        // with a non-empty value.
        for (String tag : "name point maker price price_2 okinawa_price okinawa_price_2 price_tag cap body note".split(" ")) {
            xml.append('<').append(tag).append(">x</").append(tag).append('>');
        }
        return xml.append("</coupon>").toString();
    }

    @Test
    public void monthsFeedIsSplitIntoCurrentAndFutureTablesByToday() {
        Context context = RuntimeEnvironment.getApplication();
        TicketLogic logic = new TicketLogic(context);
        List<Object> results = new ArrayList<Object>();
        logic.requestTickets(results::add);
        logic.requestFutureTickets(results::add);
        // Both requests run asynchronously, so the test waits until both callbacks have added
        // their result.
        TestSupport.idleUntil(() -> results.size() == 2);
        assertEquals("[RESULT_OK, RESULT_OK]", results.toString());

        // In yyyyMMdd the fields run from year to day with fixed widths, so string comparison in
        // the SQL below matches date order.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertTrue(DatabaseUtils.queryNumEntries(db, "lws_ticket") > 0);
        // No current row starts after today or ended before today, so every current row covers
        // today.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "lws_ticket", "start > ? OR end < ?", new String[] {today, today}));
        assertTrue(DatabaseUtils.queryNumEntries(db, "lws_ticket_future") > 0);
        // Every future row starts strictly after today.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "lws_ticket_future", "start <= ?", new String[] {today}));

        // Other card types see only the tickets open to everyone.
        LwsManager.getInstance(context).setSelectPointCardType(1);
        // Counts the tickets with limit 0 among those returned while the card type is 1. The list
        // returned for type 0 must then contain exactly that many entries.
        int open = 0;
        for (TicketFuture ticket : logic.getTickets()) {
            open += ticket.getLimit() == 0 ? 1 : 0;
        }
        LwsManager.getInstance(context).setSelectPointCardType(0);
        assertEquals(open, logic.getTickets().size());
    }

    @Test
    public void aCouponWithABadStartIsLeftOutAlone() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // The feed has three coupons. A starts today, B has the start x, and C starts one day
        // later (now plus 86400000 ms). Only A should land in the current table and only C in the
        // future table, with B left out and not blocking the others.
        TestSupport.answerAll("HTTP/1.1 200 OK", "<coupons>" + coupon("A", day.format(new Date())) + coupon("B", "x")
                + coupon("C", day.format(new Date(System.currentTimeMillis() + 86400000L))) + "</coupons>");
        TicketLogic logic = new TicketLogic(context);
        List<Object> results = new ArrayList<Object>();
        logic.requestTickets(results::add);
        logic.requestFutureTickets(results::add);
        TestSupport.idleUntil(() -> results.size() == 2);
        assertEquals("[RESULT_OK, RESULT_OK]", results.toString());

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // group_concat over a single row gives just its id, so "A" means A is the only row.
        assertEquals("A", DatabaseUtils.stringForQuery(db, "SELECT group_concat(id) FROM lws_ticket", null));
        assertEquals("C", DatabaseUtils.stringForQuery(db, "SELECT group_concat(id) FROM lws_ticket_future", null));
    }

    @Test
    public void aTicketWithoutThumbnailIsStored() {
        // A DTO with only an id and a null thumbnail. Both DAOs must still insert it and store
        // thumbnail as NULL.
        BaseSearchDto ticket = new BaseSearchDto();
        ticket.setId("A");
        ticket.setThumbnail(null);
        ArrayList<BaseSearchDto> tickets = new ArrayList<BaseSearchDto>(Collections.singletonList(ticket));
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new TicketDao().insertAll(db, tickets);
        new TicketFutureDao().insertAll(db, tickets);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "lws_ticket", "thumbnail IS NULL"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "lws_ticket_future", "thumbnail IS NULL"));
    }

    @Test
    public void readingTicketsLeavesTheSharedDatabaseOpenForADownload() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the shared writable handle first, as a download would hold it. Reading tickets
        // through TicketLogic must not close it.
        SQLiteDatabase download = DatabaseHelper.getInstance(context).getWritableDatabase();
        TicketLogic logic = new TicketLogic(context);
        logic.getTickets();
        logic.getFutureTickets();
        assertTrue(download.isOpen());
    }
}
