/*
 * Holds the column names and the per-account table name and CREATE statement for the local
 * SQLCipher store, plus a shortcut that reads the stored CLOUDNO entry. The table name is static,
 * mutable state shared by every caller. Each getInstance call rebuilds it from the default shared
 * preferences, so DBHelper and DBManager, which read it afterwards, use the account saved there at
 * that moment.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltarix.icm.nczyxy.HBApplication;

public class DBContents {

	public static final String KEY = "key";
	public static final String TAG = "tag";
	public static final String LENGTH = "length";
	public static final String OFFSET = "offset";
	public static final String VALUE = "value";
	public static final String TYPE = "type";

	private static DBContents instance = new DBContents();
	public static String TABLENAME = "edv3";
	public static String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" + KEY + " INTEGER PRIMARY KEY, " + TAG + " TEXT, "
			+ LENGTH + " INTEGER, " + OFFSET + " INTEGER, " + VALUE + " BLOB, " + TYPE + " TEXT" + ");";
	public static String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLENAME;

	private DBContents() {

	}

	/**
	 * Every call re-reads preferences, not only the first one, so the table name follows account
	 * changes made between calls.
	 */
	public static DBContents getInstance() {
		if (instance == null) {
			instance = new DBContents();
		}
		setDefaultTableName();
		return instance;
	}

	/**
	 *
	 * @description 设置默认的表名，由表名edv3+orgid+accId组成表名
	 */
	public static void setDefaultTableName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HBApplication.mContext);
		// With DEFAULT_ORGID 12 and DEFAULT_ACCID 345 this gives edv3OrgId12AccId345.
		TABLENAME = "edv3" + "OrgId"+ sp.getString("DEFAULT_ORGID", "")+"AccId"+ sp.getString("DEFAULT_ACCID", "");
		TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" + KEY + " INTEGER PRIMARY KEY, " + TAG + " TEXT, "
				+ LENGTH + " INTEGER, " + OFFSET + " INTEGER, " + VALUE + " BLOB, " + TYPE + " TEXT" + ");";
	}

	/**
	 * Returns the CLOUDNO value of the current table as a hex string, or null when that row is
	 * missing or empty.
	 */
	public static String getTokenPan(Context context) throws Exception {
		return DBOftenMethod.quertyDBData(context, "CLOUDNO");
	}
}
