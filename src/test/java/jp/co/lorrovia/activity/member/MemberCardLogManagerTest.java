/*
 * Checks how the stored backlog of member card display logs behaves when uploads fail, and how its
 * row-count limits and delete work. The row count is read straight from the
 * member_card_display_logs table, not through the manager. Every send reports through one listener
 * into a shared list, so the assertions index results in the order the calls were made.
 */
package jp.co.lorrovia.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask.DisplayHistoryListener;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;

@RunWith(RobolectricTestRunner.class)
public class MemberCardLogManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects every result code in arrival order. The listener below is results::add, so the test
     * can check both which calls reported and how many.
     */
    private final List<DisplayHistoryListener.DisplayHistoryResultCode> results = new ArrayList<>();
    private final DisplayHistoryListener listener = results::add;
    private MemberCardLogManager manager;

    @Before
    public void setUp() {
        TestSupport.reset();
        manager = MemberCardLogManager.getInstance(app);
    }

    /**
     * Counts all rows of the log table through the shared DatabaseHelper, independent of the
     * manager under test.
     */
    private long rows() {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), "member_card_display_logs");
    }

    /**
     * Builds a TicketDetail with fixed field values. The id is appended to the display datetime,
     * so records with different ids get different timestamps; record(2), for example, ends in 2.
     */
    private static TicketDetail record(long id) {
        TicketDetail detail = new TicketDetail();
        detail.setId(id);
        detail.setDisplayDatetime("2026010100000000" + id);
        detail.setOsCategory("2");
        detail.setOsVersion("15");
        detail.setAppVersion("1.0.0");
        detail.setDeviceName("robolectric");
        detail.setSendType("1");
        detail.setEncryptLidSys("");
        detail.setKaiId("1234567890123");
        detail.setKaiKind("1");
        return detail;
    }

    @Test
    public void failedSendsKeepTheStoredBacklog() {
        // Adds two stored rows, so the later steps can show that a failing send removes none of
        // them.
        TestSupport.addCardLogs(2);
        // 送信の鍵は伏せてあるので送信は失敗する
        manager.sendRecord(record(-1), listener);
        // Lets the background send finish before results.get(0) is read.
        TestSupport.idle();
        assertEquals(DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_OFFLINE, results.get(0));

        // 保存済みの行を送って失敗しても、行は消えない
        ArrayList<TicketDetail> stored = new ArrayList<TicketDetail>();
        stored.add(record(1));
        stored.add(record(2));
        // Uploads the two stored records directly through the task, the path that sends rows
        // already in the table.
        new DisplayHistoryUploadTask<Void, Void, Void>(app, stored, listener).execute();
        TestSupport.idle();
        assertEquals(DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_OFFLINE, results.get(1));
        assertEquals(2, rows());

        // 未送信分の送信は読み出し（会員番号の復号）で止まり、行は残る
        manager.sendUnsentLogs(listener);
        TestSupport.idle();
        // Still two results means sendUnsentLogs never called the listener.
        assertEquals(2, results.size());
        assertEquals(2, rows());
    }

    @Test
    public void backlogLimitsAndWarningReset() {
        // Both checks use strict greater-than. 50 rows is not over 50 but 51 is; after 49 more the
        // total is 100, not over 100, and one more makes it 101.
        TestSupport.addCardLogs(50);
        assertFalse(manager.isOver50Rows());
        TestSupport.addCardLogs(1);
        assertTrue(manager.isOver50Rows());
        TestSupport.addCardLogs(49);
        assertFalse(manager.isOver100Rows());
        TestSupport.addCardLogs(1);
        assertTrue(manager.isOver100Rows());

        // deleteLogs reports true and empties the whole table.
        assertTrue(manager.deleteLogs());
        assertEquals(0, rows());
    }
}
