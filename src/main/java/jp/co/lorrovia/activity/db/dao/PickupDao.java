/*
 * Caches pickup campaign entries in lws_pickup. insertAll writes CampaignDto objects one row each,
 * loadAll returns them as TicketSummary objects sorted by their number, and deleteAll empties the
 * table. createTable and dropTable serve DatabaseHelper.
 */
package jp.co.lorrovia.activity.db.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.lorrovia.activity.data.dto.CampaignDto;
import jp.co.lorrovia.activity.ticket.model.TicketSummary;
import jp.co.lorrovia.activity.util.DebugLog;

/**
 * Stores pickup items; load and insert map columns onto TicketSummary and CampaignDto fields.
 */
public class PickupDao {

	/**
	 * Only information may be NULL. There is no key, so inserting the same campaign twice stores
	 * two rows.
	 */
	private static String createTableSql = "CREATE TABLE lws_pickup (no varchar(20) NOT NULL,title varchar(255) NOT NULL,information varchar(255), image varchar(255) NOT NULL, url varchar(255) NOT NULL, start varchar(40) NOT NULL, end varchar(40) NOT NULL, apli int NOT NULL )";
	private static String dropTableSql = "DROP TABLE IF EXISTS lws_pickup";

	public ArrayList<TicketSummary> loadAll(SQLiteDatabase db) {
		// The cast sorts no numerically: with values 2, 10 and 1 the order is 1, 2, 10, where text
		// order would give 1, 10, 2.
		String sql = "select * from lws_pickup order by CAST(no AS INTEGER) ASC";
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, new String[] {});

		int columnIndexNo = cursor.getColumnIndex("no");
		int columnIndexTitle = cursor.getColumnIndex("title");
		int columnIndexInformation = cursor.getColumnIndex("information");
		int columnIndexImage = cursor.getColumnIndex("image");
		int columnIndexUrl = cursor.getColumnIndex("url");
		int columnIndexStart = cursor.getColumnIndex("start");
		int columnIndexEnd = cursor.getColumnIndex("end");
		int columnIndexAplication = cursor.getColumnIndex("apli");

		ArrayList<TicketSummary> tickets = new ArrayList<TicketSummary>();
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TicketSummary ticketDB = new TicketSummary();
				// Columns are renamed on the way out: no becomes code, title becomes name, and
				// apli becomes count.
				ticketDB.setCode(cursor.getString(columnIndexNo));
				ticketDB.setName(cursor.getString(columnIndexTitle));
				ticketDB.setInformation(cursor.getString(columnIndexInformation));
				ticketDB.setImage(cursor.getString(columnIndexImage));
				ticketDB.setUrl(cursor.getString(columnIndexUrl));
				ticketDB.setStart(cursor.getString(columnIndexStart));
				ticketDB.setEnd(cursor.getString(columnIndexEnd));
				ticketDB.setCount(cursor.getInt(columnIndexAplication));
				tickets.add(ticketDB);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return tickets;
	}

	public void insertAll(SQLiteDatabase db, ArrayList<CampaignDto> pickups) {
		String sql = "insert into lws_pickup(no, title, information, image, url, start, end, apli) values(?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
			for (CampaignDto pickup : pickups) {
				// The field-to-column mapping mirrors loadAll: campaign id goes to no, description
				// to information and status to apli, so a stored status is read back through
				// setCount.
				stmt.bindString(1, pickup.getCampaignId());
				stmt.bindString(2, pickup.getTitle());
				stmt.bindString(3, pickup.getDescription());
				stmt.bindString(4, pickup.getImageUrl());
				stmt.bindString(5, pickup.getLinkUrl());
				stmt.bindString(6, pickup.getStartDate());
				stmt.bindString(7, pickup.getEndDate());
				// Status is bound as an integer because apli is an int column.
				stmt.bindLong(8, pickup.getStatus());

				// One failed row stops the batch; rows already written remain unless the caller
				// uses a transaction.
				if (stmt.executeInsert() == -1) {
					throw new SQLException("insert エラー");
				}
			}
		} finally {
			stmt.close();
		}
	}

	public int deleteAll(SQLiteDatabase db) {
		// Deletes every row and returns how many were removed.
		DebugLog.info("PickupDBDao", "delete");
		return db.delete("lws_pickup", null, null);
	}

	public void createTable(SQLiteDatabase db) {
		DebugLog.info("PickupDBDao", "quey=" + createTableSql);
		db.execSQL(createTableSql);
	}

	public void dropTable(SQLiteDatabase db) {
		DebugLog.info("PickupDBDao", "quey=" + dropTableSql);
		db.execSQL(dropTableSql);
	}

}
