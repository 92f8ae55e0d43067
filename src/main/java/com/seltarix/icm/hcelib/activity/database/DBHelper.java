/*
 * Opens the encrypted HBEDV.db file at schema version 1. When the file is first created, it builds
 * the table for the account currently set in preferences.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int version = 1;
	private static final String name = "HBEDV.db";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getInstance refreshes TABLE_CREATE first, so the table created matches the current
		// account.
		DBContents dbc = DBContents.getInstance();
		db.execSQL(dbc.TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

	}

}
