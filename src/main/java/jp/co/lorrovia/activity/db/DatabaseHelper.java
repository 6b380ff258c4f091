/*
 * Single SQLiteOpenHelper for the app's database at schema version 8. onCreate builds all six
 * tables through their DAOs, and onUpgrade brings older schemas forward step by step. getInstance
 * hands out one shared helper.
 */
package jp.co.lorrovia.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.lorrovia.activity.db.dao.InstantwinHistoryDao;
import jp.co.lorrovia.activity.db.dao.MemberCardDisplayLogDao;
import jp.co.lorrovia.activity.db.dao.PickupDao;
import jp.co.lorrovia.activity.db.dao.StampPrivilegeDao;
import jp.co.lorrovia.activity.db.dao.TicketDao;
import jp.co.lorrovia.activity.db.dao.TicketFutureDao;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance = null;
	private static int version = 8;
	private Context context = null;

	private DatabaseHelper(Context context) {
		super(context, "lawson.db", null, version);
		this.context = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the long-lived instance
			// holds no reference to a short-lived component and can pass a stable context to
			// MemberCardDisplayLogDao.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return DatabaseHelper.instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new TicketDao().createTable(db);
		new TicketFutureDao().createTable(db);
		new PickupDao().createTable(db);
		new StampPrivilegeDao().createTable(db);
		new InstantwinHistoryDao().createTable(db);
		new MemberCardDisplayLogDao(context).createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Before version 7, five tables are dropped and recreated, which discards their rows; the
		// display-log table is left to the next step. Upgrading from 6 runs both steps, while
		// upgrading from 7 only creates the log table.
		if (oldVersion < 7) {
			new TicketDao().dropTable(db);
			new TicketDao().createTable(db);
			new TicketFutureDao().dropTable(db);
			new TicketFutureDao().createTable(db);
			new PickupDao().dropTable(db);
			new PickupDao().createTable(db);
			new StampPrivilegeDao().dropTable(db);
			new StampPrivilegeDao().createTable(db);
			new InstantwinHistoryDao().dropTable(db);
			new InstantwinHistoryDao().createTable(db);
		}

		if (oldVersion < 8) {
			new MemberCardDisplayLogDao(context).createTable(db);
		}
	}

}
