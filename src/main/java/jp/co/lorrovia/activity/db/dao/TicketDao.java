/*
 * Stores ticket listings in lws_ticket. insertAll writes a batch of BaseSearchDto objects,
 * numbering tickets that share a start value and stamping the whole batch with one update time.
 * loadAll builds a SELECT that query runs, turning each row into a TicketFuture with its start and
 * end parsed by parseDate and its update time parsed by dateTimeFormat. The two SimpleDateFormat
 * fields belong to each instance and are not synchronized, so an instance is meant for one thread
 * at a time.
 */
package jp.co.lorrovia.activity.db.dao;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.lorrovia.activity.data.dto.BaseSearchDto;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.util.DebugLog;

public class TicketDao {

	/**
	 * id is the primary key, so a batch containing an id already in the table fails on that row.
	 * start and end hold yyyyMMdd text, while update_datetime holds the yyyy-MM-dd HH:mm:ss text
	 * written by insertAll.
	 */
	private static String createTableSql = "CREATE TABLE lws_ticket (id varchar(50) NOT NULL primary key, name varchar(255) NOT NULL,point varchar(20) NOT NULL,thumbnail varchar(255), start varchar(20) NOT NULL, end varchar(20) NOT NULL, start_no int NOT NULL, maker varchar(40) NOT NULL, price varchar(20) NOT NULL, price_2 varchar(20) NOT NULL, okinawa_price varchar(20) NOT NULL, okinawa_price_2 varchar(20) NOT NULL, price_tag varchar(20) NOT NULL, cap varchar(20) NOT NULL, body text NOT NULL, note text NOT NULL,update_datetime datetime NOT NULL,t_limit int,reserve int,priority int )";
	private static String dropTableSql = "DROP TABLE IF EXISTS lws_ticket";

	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	public int deleteAll(SQLiteDatabase db) {
		DebugLog.info("TicketDBDao", "delete");
		return db.delete("lws_ticket", null, null);
	}

	/**
	 * The sql must return the lws_ticket columns, as SELECT * FROM lws_ticket does, since each of
	 * them is read for every row.
	 */
	public ArrayList<TicketFuture> query(SQLiteDatabase db, String sql) throws ParseException {
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(sql, new String[] {});

		int columnIndexId = cursor.getColumnIndex("id");
		int columnIndexName = cursor.getColumnIndex("name");
		int columnIndexPoint = cursor.getColumnIndex("point");
		int columnIndexThumbnail = cursor.getColumnIndex("thumbnail");
		int columnIndexStart = cursor.getColumnIndex("start");
		int columnIndexEnd = cursor.getColumnIndex("end");
		int columnIndexStartNo = cursor.getColumnIndex("start_no");
		int columnIndexMaker = cursor.getColumnIndex("maker");
		int columnIndexPrice = cursor.getColumnIndex("price");
		int columnIndexPrice2 = cursor.getColumnIndex("price_2");
		int columnIndexOkinawaPrice = cursor.getColumnIndex("okinawa_price");
		int columnIndexOkinawaPrice2 = cursor.getColumnIndex("okinawa_price_2");
		int columnIndexPriceTag = cursor.getColumnIndex("price_tag");
		int columnIndexCap = cursor.getColumnIndex("cap");
		int columnIndexBody = cursor.getColumnIndex("body");
		int columnIndexNote = cursor.getColumnIndex("note");
		int columnIndexUpdateDatetime = cursor.getColumnIndex("update_datetime");
		int columnIndexTLimit = cursor.getColumnIndex("t_limit");
		int columnIndexReserve = cursor.getColumnIndex("reserve");
		int columnIndexPriority = cursor.getColumnIndex("priority");

		ArrayList<TicketFuture> tickets = new ArrayList<TicketFuture>();

		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				TicketFuture ticketDB = new TicketFuture();

				ticketDB.setId(cursor.getString(columnIndexId));
				ticketDB.setName(cursor.getString(columnIndexName));
				ticketDB.setPoint(cursor.getString(columnIndexPoint));
				ticketDB.setThumbnail(cursor.getString(columnIndexThumbnail));
				String strStart = cursor.getString(columnIndexStart);
				ticketDB.setStart(strStart);
				ticketDB.setStartDate(this.parseDate(strStart));
				String strEnd = cursor.getString(columnIndexEnd);
				ticketDB.setEnd(strEnd);
				ticketDB.setEndDate(this.parseDate(strEnd));
				ticketDB.setStartNo(cursor.getInt(columnIndexStartNo));
				ticketDB.setMaker(cursor.getString(columnIndexMaker));
				ticketDB.setPrice(cursor.getString(columnIndexPrice));
				ticketDB.setPrice2(cursor.getString(columnIndexPrice2));
				ticketDB.setOkinawaPrice(cursor.getString(columnIndexOkinawaPrice));
				ticketDB.setOkinawaPrice2(cursor.getString(columnIndexOkinawaPrice2));
				ticketDB.setPriceTag(cursor.getString(columnIndexPriceTag));
				ticketDB.setCap(cursor.getString(columnIndexCap));
				ticketDB.setBody(cursor.getString(columnIndexBody));
				ticketDB.setNote(cursor.getString(columnIndexNote));
				String strUpdateDatetime = cursor.getString(columnIndexUpdateDatetime);
				// Unlike start and end, a malformed update time is not swallowed: the
				// ParseException leaves the method after the finally block closes the cursor.
				ticketDB.setUpdateDate(this.dateTimeFormat.parse(strUpdateDatetime));
				// These three columns may be NULL, in which case the cursor yields 0.
				ticketDB.setLimit(cursor.getInt(columnIndexTLimit));
				ticketDB.setReserve(cursor.getInt(columnIndexReserve));
				ticketDB.setPriority(cursor.getInt(columnIndexPriority));

				tickets.add(ticketDB);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return tickets;
	}

	/**
	 * With limitedTicket the SQL becomes SELECT * FROM lws_ticket WHERE t_limit = 0 ORDER BY
	 * start; without it the WHERE part is absent. start is compared as text, which for yyyyMMdd
	 * values matches date order.
	 */
	public ArrayList<TicketFuture> loadAll(SQLiteDatabase db, boolean limitedTicket) throws ParseException {
		String sql = "SELECT * FROM lws_ticket";
		if (limitedTicket) {
			sql = String.format("%s %s", sql, "WHERE t_limit = 0");
		}
		sql = String.format("%s %s", sql, "ORDER BY start");

		return this.query(db, sql);
	}

	/**
	 * Returns null without logging for null or anything under eight characters, and null with a
	 * log entry when parsing fails. SimpleDateFormat reads from the start and ignores trailing
	 * text, so a longer string that begins with a valid yyyyMMdd value still parses.
	 */
	public Date parseDate(String date) {
		Date parseDate = null;
		if (date == null || date.length() < 8) {
			return null;
		}

		try {
			parseDate = this.dateFormat.parse(date);
		} catch (Exception e) {
			DebugLog.errorWithThrowable("TicketDBDao", "Exception : " + date, e);
		}
		return parseDate;
	}

	public void insertAll(SQLiteDatabase db, ArrayList<BaseSearchDto> tickets) {
		// Taken once, so every row of the batch gets the same update_datetime.
		Date date = new Date();
		String sql = "insert into lws_ticket(id, name, point, thumbnail, start, end, start_no, maker, price, price_2, okinawa_price, okinawa_price_2, price_tag, cap, body, note, update_datetime,t_limit,reserve,priority) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement stmt = db.compileStatement(sql);

		try {
			String keyBefore = null;
			String key = null;
			int startNo = 0;
			for (BaseSearchDto ticket : tickets) {
				// consecutive tickets sharing a start value are numbered 0, 1, 2, ...
				key = ticket.getStart();
				// Only the previous ticket is compared, so starts A, A, B, A give startNo 0, 1, 0,
				// 0. The first ticket meets a null keyBefore and gets 0, and a null start throws
				// here before anything is bound.
				if (key.equals(keyBefore)) {
					startNo++;
				} else {
					startNo = 0;
				}

				stmt.bindString(1, ticket.getId());
				stmt.bindString(2, ticket.getName());
				stmt.bindString(3, ticket.getPoint());
				// bindObjectToProgram binds NULL for a null thumbnail, which the nullable column
				// accepts; the other string columns go through bindString.
				DatabaseUtils.bindObjectToProgram(stmt, 4, ticket.getThumbnail());
				stmt.bindString(5, ticket.getStart());
				stmt.bindString(6, ticket.getEnd());
				stmt.bindLong(7, startNo);
				stmt.bindString(8, ticket.getMaker());
				stmt.bindString(9, ticket.getPrice());
				stmt.bindString(10, ticket.getPrice2());
				stmt.bindString(11, ticket.getOkinawaPrice());
				stmt.bindString(12, ticket.getOkinawaPrice2());
				stmt.bindString(13, ticket.getPriceTag());
				stmt.bindString(14, ticket.getCap());
				stmt.bindString(15, ticket.getBody());
				stmt.bindString(16, ticket.getNote());
				stmt.bindString(17, this.dateTimeFormat.format(date));
				stmt.bindLong(18, ticket.getLimit());
				stmt.bindLong(19, ticket.getReserve());
				stmt.bindLong(20, ticket.getPriority());

				// A failed row ends the batch; earlier rows stay unless the caller runs this
				// inside a transaction.
				if (stmt.executeInsert() == -1) {
					throw new SQLException("insert エラー");
				}

				// Updated only after a successful insert, so the next ticket compares against the
				// one just written.
				keyBefore = key;
			}
		} finally {
			stmt.close();
		}
	}

	public void createTable(SQLiteDatabase db) {
		DebugLog.info("TicketDBDao", "quey=" + createTableSql);
		db.execSQL(createTableSql);
	}

	public void dropTable(SQLiteDatabase db) {
		DebugLog.info("TicketDBDao", "quey=" + dropTableSql);
		db.execSQL(dropTableSql);
	}

}
