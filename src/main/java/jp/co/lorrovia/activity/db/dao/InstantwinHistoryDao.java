/*
 * Persists instant-win lottery results as date and point pairs in lws_instantwin_history.
 * insertAll writes ResponseHolder values, loadHistory reads them back as TicketQuota objects, and
 * deleteAll clears the table. DatabaseHelper drives createTable and dropTable.
 */
package jp.co.lorrovia.activity.db.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.lorrovia.activity.ticket.model.TicketQuota;
import jp.co.lorrovia.activity.request.result.ResponseHolder;
import jp.co.lorrovia.activity.util.DebugLog;

public class InstantwinHistoryDao {

	/**
	 * The table has no key or uniqueness constraint, so inserting the same date twice keeps both
	 * rows.
	 */
	private static String createTableSql = "CREATE TABLE lws_instantwin_history (lottery_date varchar(255) NOT NULL,point int NOT NULL )";
	private static String dropTableSql = "DROP TABLE IF EXISTS lws_instantwin_history";

	public ArrayList<TicketQuota> loadHistory(SQLiteDatabase db) {
		// There is no ORDER BY, so rows come back in whatever order SQLite scans them.
		String sql = "select * from lws_instantwin_history";
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, new String[] {});

		int columnIndexLotteryDate = cursor.getColumnIndex("lottery_date");
		int columnIndexPoint = cursor.getColumnIndex("point");

		ArrayList<TicketQuota> tickets = new ArrayList<TicketQuota>();
		try {
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TicketQuota instantwinHistoryDB = new TicketQuota();
				instantwinHistoryDB.setLotteryDate(cursor.getString(columnIndexLotteryDate));
				instantwinHistoryDB.setPoint(cursor.getInt(columnIndexPoint));
				tickets.add(instantwinHistoryDB);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return tickets;
	}

	/**
	 * The date is bound to lottery_date and the point to point; a null date makes bindString throw.
	 */
	public void insertAll(SQLiteDatabase db, ArrayList<ResponseHolder> holders) {
		String sql = "insert into lws_instantwin_history(lottery_date, point ) values(?, ?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
			for (ResponseHolder holder : holders) {
				stmt.bindString(1, holder.getLotteryDate());
				stmt.bindLong(2, holder.getPoint());

				// A failed row aborts the loop; rows inserted earlier in the same call stay unless
				// the caller wraps the call in a transaction.
				if (stmt.executeInsert() == -1) {
					throw new SQLException("insert エラー");
				}
			}
		} finally {
			stmt.close();
		}
	}

	public int deleteAll(SQLiteDatabase db) {
		DebugLog.info("InstantwinHistoryDBDao", "delete");
		// A null where-clause deletes every row, and the return value is the number of rows
		// removed.
		return db.delete("lws_instantwin_history", null, null);
	}

	public void createTable(SQLiteDatabase db) {
		DebugLog.info("InstantwinHistoryDBDao", "quey=" + createTableSql);
		db.execSQL(createTableSql);
	}

	public void dropTable(SQLiteDatabase db) {
		DebugLog.info("InstantwinHistoryDBDao", "quey=" + dropTableSql);
		db.execSQL(dropTableSql);
	}

}
