/*
 * Wraps one shared SQLCipher connection and reads and writes tag-keyed rows in the per-account
 * tables. openDB lazily builds the single DBManager, whose constructor loads the native libraries
 * and creates the helper. It then opens the writable, passphrase-protected database into the
 * static db field. Every data method uses that field, so openDB must run before any of them, and
 * closeDB resets it. DBOpenCloseHelper lets nested callers share the connection and leaves closing
 * to whichever caller opened it.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.hb.hce.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DBManager {
	private DBHelper dbhelper;
	private Context mContext;
	private static DBManager mInstance;
	private DBContents dbc;
	/**
	 * Reused as the selection argument for updates; each update overwrites its only slot before
	 * use.
	 */
	private String[] ramString = new String[1];
	public static SQLiteDatabase db;
	Cursor cursor = null;

	public DBManager(Context mContext) {
		// The native SQLCipher libraries must be loaded before the helper opens any database.
		SQLiteDatabase.loadLibs(mContext);
		Log.e("数据库测试DBMnagager————构造函数", "OrgId" + HBApplication.getOrgId());
		this.mContext = mContext.getApplicationContext();
		dbhelper = new DBHelper(this.mContext);
		dbc = DBContents.getInstance();
	}

	public static SQLiteDatabase openDB(Context mContext) {
		if (mInstance == null) {
			mInstance = new DBManager(mContext);
			Log.e("数据库测试DBManager————openDB", "mInstance==null");
		}
		// Runs on every call, even when db is already open, and replaces the static reference.
		db = mInstance.dbhelper.getWritableDatabase("123456");
		Log.e("数据库测试DBManager————openDB", "return db");
		return db;
	}

	public static void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			// Cleared so that the next openDB call and DBOpenCloseHelper see the connection as
			// closed.
			db = null;
		}
	}

	/**
	 * insert use insert SQL
	 * 
	 * @param tag 项名
	 * @param length 项长度
	 * @param offset 项偏移
	 * @param value 项值
	 */
	public long insertData(String tag, int length, int offset, byte[] value, String type) {
		ContentValues cv = new ContentValues();
		cv.put(dbc.TAG, tag);
		cv.put(dbc.LENGTH, length);
		cv.put(dbc.OFFSET, offset);
		cv.put(dbc.VALUE, value);
		cv.put(DBContents.TYPE, type);
		Log.d("insertData", "TABLENAME:" + dbc.TABLENAME + " TAG:" + tag);
		// key is left out so SQLite assigns it. Returns the new row id, or -1 when the insert
		// fails. Duplicate tags are not checked, so a second insert adds another row.
		return db.insert(dbc.TABLENAME, null, cv);
	}
	
	
	public long insertData(String tag, int length, int offset, byte[] value, String type, String tableName) {
		ContentValues cv = new ContentValues();
		cv.put(dbc.TAG, tag);
		cv.put(dbc.LENGTH, length);
		cv.put(dbc.OFFSET, offset);
		cv.put(dbc.VALUE, value);
		cv.put(DBContents.TYPE, type);
		Log.d("insertData", "TABLENAME:" + tableName + " TAG:" + tag);
		return db.insert(tableName, null, cv);
	}
	
	/**
	 * line is placed into the WHERE clause as a column name, while value is bound as a parameter.
	 * Returns the number of rows removed; for example, deleteData(TYPE, "short") removes every row
	 * whose type is short.
	 */
	public int deleteData(String line, String value) {
		Log.d("deleteData", "TABLENAME:" + dbc.TABLENAME + " LINE:" + line);
		return db.delete(dbc.TABLENAME, line + " = ?", new String[] { value });
	}

	/**
	 * update use update SQL
	 * 
	 * @param tag 项名
	 * @param length 项长度
	 * @param offset 项偏移
	 * @param value 项值
	 */
	public boolean updateData(String tag, int length, int offset, byte[] value) {
		ramString[0] = tag;
		ContentValues tagvalues = new ContentValues();
		tagvalues.put(DBContents.LENGTH, length);
		tagvalues.put(DBContents.OFFSET, offset);
		tagvalues.put(DBContents.VALUE, value);
		Log.d("updateData", "TABLENAME:" + dbc.TABLENAME + " TAG:" + tag);
		// Changes length, offset and value of every row with this tag and leaves type untouched. A
		// false result means no row had the tag.
		return db.update(dbc.TABLENAME, tagvalues, "tag=?", ramString) > 0;
	}
	
	
	public boolean updateData(String tag, int length, int offset, byte[] value, String tableName) {
		ramString[0] = tag;
		ContentValues tagvalues = new ContentValues();
		tagvalues.put(DBContents.LENGTH, length);
		tagvalues.put(DBContents.OFFSET, offset);
		tagvalues.put(DBContents.VALUE, value);
		Log.d("updateData", "TABLENAME:" + tableName + " TAG:" + tag);
		return db.update(tableName, tagvalues, "tag=?", ramString) > 0;
	}

	/**
	 * query the value of tag
	 * 
	 * @param tag query tag
	 * @return byte[]:value of tag
	 */
	public byte[] queryData(String tag) {
		try {
			// Uses the cursor field, which the finally block closes on every path, including the
			// early returns.
			cursor = db.query(DBContents.TABLENAME, null, DBContents.TAG + "=?", new String[] { tag }, null, null, null);
			// When several rows share one tag, only the first row's value is returned.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {// 判断游标是否为空
				byte[] by = cursor.getBlob(cursor.getColumnIndex(DBContents.VALUE));
				return by;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Errors are logged and give a null result, the same as a missing tag.
			e.printStackTrace();
			Log.e("selectData", "Query Data Error!");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public byte[] queryData(String tag, String TABLENAME) {
		try {
			cursor = db.query(TABLENAME, null, DBContents.TAG + "=?", new String[] { tag }, null, null, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {// 判断游标是否为空
				byte[] by = cursor.getBlob(cursor.getColumnIndex(DBContents.VALUE));
				return by;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("selectData", "Query Data Error!");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * @return ;返回所有的卡的cloudNo与TableName的数据
	 */
	@SuppressLint("DefaultLocale")
	public HashMap<String, String> queryCloudNoWithTableName() {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		// LIKE matches every table whose name starts with edv3, so the tables of all accounts are
		// scanned, not just the current one.
		String sql = "select name from sqlite_master where type='table' and name like 'edv3%' order by name";

		Cursor cursor = db.rawQuery(sql, null);
		String tableName;
		while (cursor.moveToNext()) { // 遍历所有像"edv3OrgIdXXAccIdXXX"的表的 所有数据

			tableName = cursor.getString(0);

			// queryData works on the cursor field, which is separate from this local cursor, so
			// the loop cursor stays open while each table is read. SQLite table names ignore case,
			// so the upper-cased name still matches.
			byte[] byCloudNo = queryData("CLOUDNO", tableName.toUpperCase());

			if (byCloudNo != null) {
				// Keys are the hex form of each table's CLOUDNO value. If two tables hold the same
				// value, only the name that comes later in sort order is kept.
				hashMap.put(HandleData.bytesToHexString1(byCloudNo), tableName);
			}
		}

		if (cursor != null) {
			cursor.close(); // 关闭
		}

		return hashMap;
	}

	public Cursor getAll() {
		// Returns an open cursor over the current table; the caller must close it.
		return db.query(dbc.TABLENAME, null, null, null, null, null, null);
	}

	/**
	 * Records, per instance, whether db was already open before openDB, so that a nested caller
	 * does not close a connection an outer caller still uses.
	 */
	public static class DBOpenCloseHelper {
		boolean bDBHasBeenOpened = false; // 标识是否已经打开数据库

		/**
		 * 打开数据库
		 * 
		 * @param context
		 * @return SQLiteDatabase
		 */
		public SQLiteDatabase openDB(Context context) {
			if (DBManager.db == null) {
				bDBHasBeenOpened = false;
				DBManager.openDB(context);
			} else {
				// For example, DeleteAllData opens the database, then the helper inside
				// getTokenPan lands here. Its closeDB therefore leaves the connection open for the
				// deletes that follow.
				bDBHasBeenOpened = true;
			}
			return DBManager.db;
		}

		/**
		 * 获取DBManager
		 * 
		 * @return DBManager
		 */
		public DBManager getDBManager() {
			// Null until the first DBManager.openDB call has created the manager.
			if (DBManager.mInstance != null) {
				return DBManager.mInstance;
			} else {
				return null;
			}
		}

		/**
		 * 关闭数据库
		 */
		public void closeDB() {
			if (!bDBHasBeenOpened) // 如果数据库在初始就没有打开的话，在这里才执行关闭数据库
			{
				DBManager.closeDB();
			}
		}
	}
}
