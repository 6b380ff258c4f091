/*
 * Keeps a local log of member card displays in member_card_display_logs, one row per display time.
 * insertAll writes TicketDetail objects with kai_id encrypted through CipherHelper using the
 * stored context. loadAll reads them back in display order with kai_id decrypted. deleteById,
 * count and deleteAll let a caller trim or empty the log. DatabaseHelper creates the table on a
 * fresh install and when upgrading from a version below 8.
 */
package jp.co.lorrovia.activity.db.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.lorrovia.activity.ticket.model.TicketDetail;
import jp.co.lorrovia.activity.util.CipherHelper;
import jp.co.lorrovia.activity.util.DebugLog;

public class MemberCardDisplayLogDao {

	/**
	 * display_datetime is UNIQUE, so a second row with the same display time fails to insert.
	 * SQLite fills created_at with the current UTC time as text, and _id comes from AUTOINCREMENT.
	 */
	private static String createTableSql = "CREATE TABLE member_card_display_logs" +
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"display_datetime TEXT NOT NULL UNIQUE," +
			"os_category TEXT NOT NULL," +
			"os_version TEXT, " +
			"app_version TEXT NOT NULL, " +
			"device_name TEXT NOT NULL, " +
			"send_type TEXT NOT NULL, " +
			"encrypt_lid_sys TEXT NOT NULL, " +
			"kai_id TEXT NOT NULL," +
			"kai_kind TEXT NOT NULL, " +
			"created_at DATETIME DEFAULT CURRENT_TIMESTAMP" +
			" )";

	private static String deleteAllSql = "DELETE FROM member_card_display_logs";
	/**
	 * AUTOINCREMENT keeps its last issued _id in SQLITE_SEQUENCE; removing this table's entry
	 * there lets numbering restart.
	 */
	private static String resetSequenceSql = "DELETE FROM SQLITE_SEQUENCE WHERE name='member_card_display_logs'";
	private static String dropTableSql = "DROP TABLE IF EXISTS member_card_display_logs";

	/**
	 * Used only by CipherHelper when encrypting and decrypting kai_id.
	 */
	private Context context = null;

	public MemberCardDisplayLogDao(Context context) {
		this.context = context;
	}

	public int deleteById(SQLiteDatabase db, long id) {
		// Deletes at most one row because _id is the primary key, and returns 0 when no row
		// matches; the ids that loadAll sets through setId come from this column.
		return db.delete("member_card_display_logs", "_id=?", new String[] { String.valueOf(id) });
	}

	public long count(SQLiteDatabase db) {
		// Counts rows with a single COUNT query, without loading them.
		return DatabaseUtils.queryNumEntries(db, "member_card_display_logs");
	}

	/**
	 * Fields of TicketDetail carry the log columns in order, display_datetime through kai_kind.
	 */
	public void insertAll(SQLiteDatabase db, ArrayList<TicketDetail> tickets) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String sql = "insert into member_card_display_logs(display_datetime, os_category, os_version, app_version, device_name, send_type, encrypt_lid_sys, kai_id,kai_kind) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
			for (TicketDetail ticketDetail : tickets) {
				stmt.bindString(1, ticketDetail.getDisplayDatetime());
				stmt.bindString(2, ticketDetail.getOsCategory());
				stmt.bindString(3, ticketDetail.getOsVersion());
				stmt.bindString(4, ticketDetail.getAppVersion());
				stmt.bindString(5, ticketDetail.getDeviceName());
				stmt.bindString(6, ticketDetail.getSendType());
				stmt.bindString(7, ticketDetail.getEncryptLidSys());
				// Only kai_id is encrypted before storage, as hex text; every other field is
				// stored as given, and loadAll reverses the encryption through decryptHex.
				stmt.bindString(8, CipherHelper.encryptToHex(context, ticketDetail.getKaiId()));
				stmt.bindString(9, ticketDetail.getKaiKind());

				// A failure aborts the loop after earlier rows were written, unless the caller
				// runs the call inside a transaction. A crypto exception from encryptToHex leaves
				// the same partial state.
				if (stmt.executeInsert() == -1) {
					throw new SQLException("insert エラー");
				}
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Oldest first by display_datetime; created_at is returned through setCreatedAt and kai_id is
	 * decrypted per row.
	 */
	public ArrayList<TicketDetail> loadAll(SQLiteDatabase db) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// display_datetime is compared as text, so the order is chronological only when all values
		// share one sortable format.
		String sql = "select * from member_card_display_logs order by display_datetime ASC";
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, new String[] {});

		int columnIndexId = cursor.getColumnIndex("_id");
		int columnIndexDisplayDatetime = cursor.getColumnIndex("display_datetime");
		int columnIndexOsCategory = cursor.getColumnIndex("os_category");
		int columnIndexOsVersion = cursor.getColumnIndex("os_version");
		int columnIndexAppVersion = cursor.getColumnIndex("app_version");
		int columnIndexDeviceName = cursor.getColumnIndex("device_name");
		int columnIndexSendType = cursor.getColumnIndex("send_type");
		int columnIndexEncryptLidSys = cursor.getColumnIndex("encrypt_lid_sys");
		int columnIndexKaiId = cursor.getColumnIndex("kai_id");
		int columnIndexKaiKind = cursor.getColumnIndex("kai_kind");
		int columnIndexCreatedAt = cursor.getColumnIndex("created_at");

		ArrayList<TicketDetail> tickets = new ArrayList<TicketDetail>();
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TicketDetail ticketDB = new TicketDetail();
				ticketDB.setId(Long.valueOf(cursor.getLong(columnIndexId)));
				ticketDB.setDisplayDatetime(cursor.getString(columnIndexDisplayDatetime));
				ticketDB.setOsCategory(cursor.getString(columnIndexOsCategory));
				ticketDB.setOsVersion(cursor.getString(columnIndexOsVersion));
				ticketDB.setAppVersion(cursor.getString(columnIndexAppVersion));
				ticketDB.setDeviceName(cursor.getString(columnIndexDeviceName));
				ticketDB.setSendType(cursor.getString(columnIndexSendType));
				ticketDB.setEncryptLidSys(cursor.getString(columnIndexEncryptLidSys));
				// Decryption runs for each row inside the try, so a failure on any row closes the
				// cursor and discards the partial list.
				ticketDB.setKaiId(CipherHelper.decryptHex(context, cursor.getString(columnIndexKaiId)));
				ticketDB.setKaiKind(cursor.getString(columnIndexKaiKind));
				ticketDB.setCreatedAt(cursor.getString(columnIndexCreatedAt));
				tickets.add(ticketDB);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return tickets;
	}

	public void createTable(SQLiteDatabase db) {
		DebugLog.info("MemberCardDisplayLogDBDao", "quey=" + createTableSql);
		db.execSQL(createTableSql);
	}

	public void deleteAll(SQLiteDatabase db) {
		db.execSQL(deleteAllSql);
		// Clearing the sequence after the rows makes the next insert get _id 1. For example, after
		// rows 1 to 5 are deleted, the next row gets 1 instead of 6.
		db.execSQL(resetSequenceSql);
	}

}
