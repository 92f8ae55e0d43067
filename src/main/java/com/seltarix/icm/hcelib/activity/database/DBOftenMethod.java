/*
 * Gives one-call save, update, read and bulk-delete operations on the current account's table.
 * Each method creates its own DBOpenCloseHelper, opens the shared connection and works through
 * DBManager. It closes the connection only if it opened it, so these methods can be nested inside
 * one another. Values move as hex strings, converted to and from the stored bytes.
 */
package com.seltarix.icm.hcelib.activity.database;

import android.content.Context;

import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;

/**
 * @description 对数据库常用功能的实现
 */
public class DBOftenMethod {
	
	/**
	 * @throws Exception 
	 * @description 查询数据库中指定tag的数据，没有数据时返回null
	 * @return String
	 */
	public static String quertyDBData(Context mContext, String query_tag) throws Exception {

		String panInfo = "";
		DBManager.DBOpenCloseHelper dbOpenCloseHelper = new DBManager.DBOpenCloseHelper();

		try {
			dbOpenCloseHelper.openDB(mContext);
			byte[] panBuffer = dbOpenCloseHelper.getDBManager().queryData(query_tag); // 获取查询结果

			// A missing tag and an empty stored value both give null, and the finally block still
			// runs closeDB.
			if ((panBuffer == null) || (panBuffer.length == 0)) {
				return null;
			}
			panInfo = HandleData.bytesToHexString1(panBuffer); // 将查到的结果转换为16进制的字符串
			
			// closeDB may run again in finally; after the first close db is null, so later calls
			// do nothing.
			dbOpenCloseHelper.closeDB();
		} catch (Exception e) {
			dbOpenCloseHelper.closeDB();
			// Every failure, including one while opening, is reported as this one exception type.
			throw new Exception("查询数据库异常");
		} finally {
			dbOpenCloseHelper.closeDB();
		}

		return panInfo;
	}
	
	/**
	 * @description 保存value到数据库
	 * @param mContext
	 * @param value
	 * @param tag
	 * @param type
	 */
	public static void SaveDBData(Context mContext, String value, String tag, String type) throws Exception {

		// 实例化数据库帮助类
		DBManager.DBOpenCloseHelper dbOpenCloseHelper = new DBManager.DBOpenCloseHelper();
		dbOpenCloseHelper.openDB(mContext);
		try {
		byte[] byData = HandleData.HexString2Bytes(value);
		// length and offset are stored as 0; only tag, bytes and type carry data.
		long lResult = dbOpenCloseHelper.getDBManager().insertData(tag, 0, 0, byData, type);
		if (lResult == -1) {
			throw new Exception("保存数据" + tag + "时，失败");
		}
		} finally {
			dbOpenCloseHelper.closeDB();
		}
	}
	
	/**
	 * @description 更新数据库
	 * @param mContext
	 * @param value
	 * @param tag
	 * @param type
	 */
	public static void UpdateDBData(Context mContext, String value, String tag, String type) throws Exception {

		// 实例化数据库帮助类
		DBManager.DBOpenCloseHelper dbOpenCloseHelper = new DBManager.DBOpenCloseHelper();
		dbOpenCloseHelper.openDB(mContext);
		try {
		byte[] byData = HandleData.HexString2Bytes(value);
		// Matches on tag only; the row's type is not changed.
		boolean lResult = dbOpenCloseHelper.getDBManager().updateData(tag, 0, 0, byData);
		if (!lResult) {
			throw new Exception("更新数据" + tag + "时，失败");
		}
		} finally {
			dbOpenCloseHelper.closeDB();
		}
	}
	
	/**
	 * @description 删除数据
	 * @param mContext
	 * @param flag 为1时同时删除type为Byte[]的条目
	 */
	public static void DeleteAllData(Context mContext, int flag) {

		DBManager.DBOpenCloseHelper dbOpenCloseHelper = new DBManager.DBOpenCloseHelper();
		dbOpenCloseHelper.openDB(mContext);

		// 更新卡状态
		try {
			// Runs through the connection this method already opened, so the nested read does not
			// close it. Any failure here is printed, and the deletes still go ahead.
			String tokenPan = DBContents.getTokenPan(mContext);
			if(tokenPan != null){
				tokenPan = tokenPan.toLowerCase();
				// The status call is skipped when the lower-cased value equals 000000.
				if( !"000000".equals(tokenPan) ){
					YikatongClient.hceCardStatusUpdate(mContext, tokenPan, 1, "19700101");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 分别删除了相对应的类型的条目
		int deletedByteLine = dbOpenCloseHelper.getDBManager().deleteData(DBContents.TYPE, "byte");
		int deletedByteArrayLine = dbOpenCloseHelper.getDBManager().deleteData(DBContents.TYPE, "byte[]");
		int deletedShortLine = dbOpenCloseHelper.getDBManager().deleteData(DBContents.TYPE, "short");
		int deletedByteCapitalArrayLine = 0;
		if (flag == 1) {
			deletedByteCapitalArrayLine = dbOpenCloseHelper.getDBManager().deleteData(DBContents.TYPE, "Byte[]");
		}

		LogWriter.getInstance().print(
				"删除数据中type = byte 时，删除了共" + deletedByteLine + "行数据;\n删除数据中type = byte[] 时，删除了共" + deletedByteArrayLine
						+ "行数据;\n" + "删除数据中type = short 时，删除了共" + deletedShortLine + "行数据;\n"
						+ "删除数据中type = Byte[] 时，删除了共" + deletedByteCapitalArrayLine + "行数据;");

		dbOpenCloseHelper.closeDB();
	}

}
