/*
 * Owns only the schema of lws_stamp_privilege, which pairs a required stamp count with a url. Each
 * method logs its statement through DebugLog and executes it, and DatabaseHelper calls both when
 * creating or rebuilding tables.
 */
package jp.co.lorrovia.activity.db.dao;

import android.database.sqlite.SQLiteDatabase;

import jp.co.lorrovia.activity.util.DebugLog;

public class StampPrivilegeDao {

	private static String createTableSql = "CREATE TABLE lws_stamp_privilege (required_stamp_num int NOT NULL, url varchar(255) NOT NULL )";
	private static String dropTableSql = "DROP TABLE IF EXISTS lws_stamp_privilege";

	public void createTable(SQLiteDatabase db) {
		DebugLog.info("StampPrivilegeDao", "quey=" + createTableSql);
		db.execSQL(createTableSql);
	}

	public void dropTable(SQLiteDatabase db) {
		DebugLog.info("StampPrivilegeDao", "quey=" + dropTableSql);
		db.execSQL(dropTableSql);
	}

}
