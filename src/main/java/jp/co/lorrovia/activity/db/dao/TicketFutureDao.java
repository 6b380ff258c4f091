/*
 * Stores and reads the ticket rows of table lws_ticket_future in SQLite. createTable and dropTable
 * manage the table, insertAll writes a list of BaseSearchDto items through one compiled statement,
 * and queryTicketsFiltered builds a SELECT that queryTickets runs and maps to TicketFuture
 * objects. While inserting, the DAO numbers items that share a start value into start_no. On
 * reading, it parses start and end into Date with parseDate and update_datetime with mdtF. The two
 * SimpleDateFormat fields are shared by every call on the same DAO instance.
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

import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.data.dto.BaseSearchDto;
import jp.co.lorrovia.activity.util.DebugLog;

/**
 * 先行情報(lws_ticket_future)のDAO
 */
public class TicketFutureDao {

    /**
     * IF EXISTS lets this run without error on a database where the table was never created.
     */
    private static String dropTableSql ="DROP TABLE IF EXISTS lws_ticket_future";
    
    /**
     * id is the primary key, so inserting an id already present fails. thumbnail is the only text
     * column that allows NULL, and t_limit, reserve and priority are nullable ints. start and end
     * hold text that parseDate reads as yyyyMMdd, and update_datetime holds text in mdtF's
     * pattern.
     */
    private static String createTableSql = "CREATE TABLE lws_ticket_future (id varchar(50) NOT NULL primary key, "
            +"name varchar(255) NOT NULL,"
            +"point varchar(20) NOT NULL,"
            +"thumbnail varchar(255), "
            +"start varchar(20) NOT NULL, "
            +"end varchar(20) NOT NULL, "
            +"start_no int NOT NULL, "
            +"maker varchar(40) NOT NULL, "
            +"price varchar(20) NOT NULL, "
            +"price_2 varchar(20) NOT NULL, "
            +"okinawa_price varchar(20) NOT NULL, "
            +"okinawa_price_2 varchar(20) NOT NULL, "
            +"price_tag varchar(20) NOT NULL, "
            +"cap varchar(20) NOT NULL, "
            +"body text NOT NULL, "
            +"note text NOT NULL,"
            +"update_datetime datetime NOT NULL,"
            +"t_limit int,"
            +"reserve int,"
            +"priority int"
            +" )";
    
    /**
     * SQLiteDateTimeFormat型共通フォーマット
     */
    private SimpleDateFormat mdtF = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Used by parseDate for start and end. Parsing begins at the start of the text, so characters
     * after the eight digits are ignored.
     */
    private SimpleDateFormat dateF = new SimpleDateFormat(
            "yyyyMMdd");

    /**
     * テーブルを作成する。
     *
     * @param db DBオブジェクト
     */
    public void createTable(SQLiteDatabase db) {

        DebugLog.info("TicketFutureDBDao", "quey=" + createTableSql);

        // The statement has no IF NOT EXISTS, so this throws SQLException when the table already
        // exists; call dropTable first when recreating it.
        db.execSQL(createTableSql);
    }

    /**
     * テーブルを破棄する
     *
     * @param db DBオブジェクト
     */
    public void dropTable(SQLiteDatabase db) {

        DebugLog.info("TicketFutureDBDao", "quey=" + dropTableSql);

        db.execSQL(dropTableSql);
    }

    /**
     * 先行情報を全て削除する
     *
     * @param db DBオブジェクト
     * @return 削除された件数
     */
    public int deleteAll(SQLiteDatabase db) {

        DebugLog.info("TicketFutureDBDao", "delete");
        
        // A null where clause makes SQLite delete every row and return how many were removed; the
        // table itself stays.
        return db.delete("lws_ticket_future", null, null);
    }
    
    /**
     * 先行情報を開始日順に取得する。
     *
     * @param db : SQLite DB
     * @param filterReserved : trueの場合、t_limit = 0 のものだけを取得する
     * @return 先行情報リスト
     */
    public ArrayList<TicketFuture> queryTicketsFiltered(SQLiteDatabase db, boolean filterReserved) throws ParseException {
        
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM lws_ticket_future");
        // t_limit = 0 is false for NULL, so rows with a NULL t_limit are dropped as well.
        if (filterReserved) {
            sb.append(" " + "WHERE t_limit = 0");
        }
        // start is text, so rows are sorted by string; for fixed-width yyyyMMdd values that
        // matches date order.
        sb.append(" " + "ORDER BY start");
        
        return queryTickets(db, sb.toString());
    }
    
    /**
     * 指定したSELECT文で先行情報を取得する。
     *
     * @param db : SQLite DB
     * @param rawSelectQuery : SELECT文
     * @return 先行情報リスト
     */
    public ArrayList<TicketFuture> queryTickets(SQLiteDatabase db, String rawSelectQuery) throws ParseException {

        // The query runs as given with no bound arguments. Any caller may pass its own SELECT, as
        // long as it returns the columns read below.
        SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(rawSelectQuery, new String[] { });

        // Each index is looked up once before the loop; getColumnIndex returns -1 for a column the
        // SELECT did not return.
        int idIndex = cursor.getColumnIndex("id");
        int nameIndex = cursor.getColumnIndex("name");
        int pointIndex = cursor.getColumnIndex("point");
        int thumbnailIndex = cursor.getColumnIndex("thumbnail");
        int startIndex = cursor.getColumnIndex("start");
        int endIndex = cursor.getColumnIndex("end");
        int startNoIndex = cursor.getColumnIndex("start_no");
        int makerIndex = cursor.getColumnIndex("maker");
        int priceIndex = cursor.getColumnIndex("price");
        int price2Index = cursor.getColumnIndex("price_2");
        int okinawaPriceIndex = cursor.getColumnIndex("okinawa_price");
        int okinawaPrice2Index = cursor.getColumnIndex("okinawa_price_2");
        int priceTagIndex = cursor.getColumnIndex("price_tag");
        int capIndex = cursor.getColumnIndex("cap");
        int bodyIndex = cursor.getColumnIndex("body");
        int noteIndex = cursor.getColumnIndex("note");
        int updateDatetimeIndex = cursor.getColumnIndex("update_datetime");
        int limitIndex = cursor.getColumnIndex("t_limit");
        int reserveIndex = cursor.getColumnIndex("reserve");
        int priorityIndex = cursor.getColumnIndex("priority");

        ArrayList<TicketFuture> tickets = new ArrayList<TicketFuture>();

        try {
            // On an empty result, moveToFirst finds no row and isAfterLast is already true, so the
            // method returns an empty list.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                TicketFuture ticket = new TicketFuture();

                ticket.setId(cursor.getString(idIndex));
                ticket.setName(cursor.getString(nameIndex));
                ticket.setPoint(cursor.getString(pointIndex));
                ticket.setThumbnail(cursor.getString(thumbnailIndex));
                String start = cursor.getString(startIndex);
                ticket.setStart(start);
                // parseDate returns null instead of throwing, so startDate and endDate may be null
                // while start and end keep the raw text.
                Date startDate = parseDate(start);
                ticket.setStartDate(startDate);
                String end = cursor.getString(endIndex);
                ticket.setEnd(end);
                Date endDate = parseDate(end);
                ticket.setEndDate(endDate);
                ticket.setStartNo(cursor.getInt(startNoIndex));
                ticket.setMaker(cursor.getString(makerIndex));
                ticket.setPrice(cursor.getString(priceIndex));
                ticket.setPrice2(cursor.getString(price2Index));
                ticket.setOkinawaPrice(cursor.getString(okinawaPriceIndex));
                ticket.setOkinawaPrice2(cursor.getString(okinawaPrice2Index));
                ticket.setPriceTag(cursor.getString(priceTagIndex));
                ticket.setCap(cursor.getString(capIndex));
                ticket.setBody(cursor.getString(bodyIndex));
                ticket.setNote(cursor.getString(noteIndex));
                // A bad update_datetime is not caught here. ParseException leaves the method, the
                // finally block still closes the cursor, and no partial list is returned.
                Date updateDatetime = mdtF.parse(cursor.getString(updateDatetimeIndex));
                ticket.setUpdateDate(updateDatetime);
                ticket.setLimit(cursor.getInt(limitIndex));
                ticket.setReserve(cursor.getInt(reserveIndex));
                ticket.setPriority(cursor.getInt(priorityIndex));

                tickets.add(ticket);
            }
        } finally {
            cursor.close();
        }

        return tickets;

    }

    /* yyyyMMdd形式の日付文字列を解析する。解析できない場合は null を返す */
    public Date parseDate(String date) {
        Date regDate = null;
        // Null text, or text shorter than eight characters, returns null without a parse attempt.
        // A parse failure is logged and also returns null. For example, eight digits for year,
        // month and day give midnight of that day in the default time zone.
        if (date != null && date.length() >= 8) {
            try {
                regDate = dateF.parse(date);
            } catch (Exception ex) {
                DebugLog.errorWithThrowable("TicketFutureDBDao", "Exception : " + date, ex);
            }
        }
        return regDate;
    }

    /**
     * 先行情報を登録する
     *
     * @param db : DBオブジェクト
     * @param list : 登録する先行情報リスト
     */
    public void insertAll(SQLiteDatabase db, ArrayList<BaseSearchDto> list) {

        //先行情報DBへの登録クエリ
        String query = "insert into lws_ticket_future" + "("
                + "id, name, point, thumbnail, start, end, start_no, "
                + "maker, price, price_2, okinawa_price, okinawa_price_2, "
                + "price_tag, cap, body, note, update_datetime,t_limit,"
                + "reserve,priority" + ") values("
                + "?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // Read once, so every row inserted by one call gets the same update_datetime.
        Date now = new Date();

        //ステートメントをコンパイル
        SQLiteStatement ss = db.compileStatement(query);
        // No transaction is opened here. Rows inserted before a failure stay in the table unless
        // the caller wraps this call in a transaction.
        try {

            String start;
            String old = null;
            int startNo = 0;
            for (BaseSearchDto item : list) {

                start = item.getStart();

                // 同じ開始日が続く場合は start_no を連番にする
                if (start.equals(old)) {
                    startNo++;
                } else {
                    startNo = 0;
                }

                // SQLite parameters are numbered from 1. idx follows the column order of the
                // insert list, so adding a column means changing the list, the placeholders and
                // this sequence together. All twenty parameters are rebound for every row, so no
                // value carries over from the previous item.
                int idx = 1;
                ss.bindString(idx++, item.getId());
                ss.bindString(idx++, item.getName());
                ss.bindString(idx++, item.getPoint());
                // bindString rejects null. thumbnail, the nullable column, therefore goes through
                // bindObjectToProgram, which binds null as SQL NULL.
                DatabaseUtils.bindObjectToProgram(ss, idx++, item.getThumbnail());
                ss.bindString(idx++, item.getStart());
                ss.bindString(idx++, item.getEnd());
                ss.bindLong(idx++, startNo);
                ss.bindString(idx++, item.getMaker());
                ss.bindString(idx++, item.getPrice());
                ss.bindString(idx++, item.getPrice2());
                ss.bindString(idx++, item.getOkinawaPrice());
                ss.bindString(idx++, item.getOkinawaPrice2());
                ss.bindString(idx++, item.getPriceTag());
                ss.bindString(idx++, item.getCap());
                ss.bindString(idx++, item.getBody());
                ss.bindString(idx++, item.getNote());
                ss.bindString(idx++, mdtF.format(now));
                ss.bindLong(idx++, item.getLimit()); //t_limit
                ss.bindLong(idx++, item.getReserve()); //reserve
                ss.bindLong(idx++, item.getPriority()); //priority

                // executeInsert returns -1 when the insert fails, for example on a duplicate id.
                // That case becomes an SQLException, which stops the loop, and the finally block
                // still closes the statement.
                long result = ss.executeInsert();
                if (result == -1) {
                    throw new SQLException("insert エラー");
                }
                // Set only after a successful insert, so it holds the start of the row written
                // just before.
                old = start;
            }
        } finally {
            ss.close();
        }
    }
}
