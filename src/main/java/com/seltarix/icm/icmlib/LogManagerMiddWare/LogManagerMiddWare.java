/*
 * Sends tagged messages from static entry points to the Android system log, each entry point
 * fixing a level character and passing through the shared private log method. Output is gated by
 * static flags: a middleware flag checked by every entry point, then a master switch and a
 * per-level flag inside log, where the all-levels flag overrides the per-level ones. All state is
 * static, so no setup call is needed before logging.
 */
package com.seltarix.icm.icmlib.LogManagerMiddWare;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class LogManagerMiddWare {
	
	/**
	 * Checked inside log before any level test; when false nothing reaches Log, whatever the other
	 * flags say.
	 */
	private static Boolean MYLOG_SWITCH = true; //日志文件总开关
	private static Boolean MYLOG_TYPE_V = true; //V级日志开关
	private static Boolean MYLOG_TYPE_D = true; //D级日志开关
	private static Boolean MYLOG_TYPE_I = true; //I级日志开关
	private static Boolean MYLOG_TYPE_W = true; //W级日志开关
	private static Boolean MYLOG_TYPE_E = true; //E级日志开关
	/**
	 * ORed with each per-level flag, so while true every level prints; for example, with
	 * MYLOG_TYPE_D false and this true, 'd' messages still print.
	 */
	private static Boolean MYLOG_ALL = true; //打开时输出所有级别的日志
	/**
	 * Tested first in every MiddAndTrans method, so when false the message is never formatted or
	 * logged.
	 */
	private static Boolean MYLOG_MIDD_TRANS_LEVEL = true; //中间件日志开关
	
	private static Context context; 

	private static String MYLOG_TYPE_NAME_V = "my_log_type_v"; //日志文件类型名称
	private static String MYLOG_TYPE_NAME_D = "my_log_type_d"; //日志文件类型名称
	private static String MYLOG_TYPE_NAME_I = "my_log_type_i"; //日志文件类型名称
	private static String MYLOG_TYPE_NAME_W = "my_log_type_w"; //日志文件类型名称
	private static String MYLOG_TYPE_NAME_E = "my_log_type_e"; //日志文件类型名称
	private static String MYLOG_ALL_NAME = "my_log_all";
	private static String MYLOG_APP_LEVEL_NAME = "my_log_app_level";
	private static String MYLOG_MIDD_TRANS_LEVEL_NAME = "my_log_midd_trans_level";

	private static boolean isWrite = false;

	
	/**
	 * The Object overloads call msg.toString() before logging, so a null msg throws
	 * NullPointerException; only IOException is caught and printed.
	 */
	public static void MiddAndTransW(String tag, Object msg) { //警告信息
	if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg.toString(), 'w');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransE(String tag, Object msg) { //错误信息
	  if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg.toString(), 'e');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransD(String tag, Object msg) { //调试信息
	  if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg.toString(),'d');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransI(String tag, Object msg) {
	  if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg.toString(), 'i');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransV(String tag, Object msg) {
	  if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg.toString(), 'v');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}
	
	
	public static void MiddAndTransW(String tag, String msg) { //警告信息
		if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg, 'w');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransE(String tag, String msg) { //错误信息
		if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg, 'e');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransD(String tag, String msg) { //调试信息
		if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg,'d');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransI(String tag, String msg) {
		if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg, 'i');
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	}

	public static void MiddAndTransV(String tag, String msg) {
		if(MYLOG_MIDD_TRANS_LEVEL){
		try {
			log(tag, msg, 'v');
		} catch (IOException e) {
			e.printStackTrace();
		}	  
		}
	}
	
/**
 * 根据tag, msg和等级，输出日志
 *
 * @param tag
 * @param msg
 * @param level
 */
	private static void log(String tag, String msg, char level) throws IOException {
		isWrite  = LogManagerMiddWare.isWrite;
		// The level must be exactly one of the lowercase chars 'v', 'd', 'i', 'w' or 'e'; any
		// other char matches no branch and logs nothing silently.
		if (MYLOG_SWITCH) {
			if ((MYLOG_TYPE_V||MYLOG_ALL) && 'v' == level) { // 输出V信息
				Log.v(tag, msg);
			} 
			if ((MYLOG_TYPE_D||MYLOG_ALL) && 'd' == level) { // 输出D信息
				Log.d(tag, msg);
			} 	
			if ((MYLOG_TYPE_I||MYLOG_ALL) && 'i' == level) { // 输出I信息
				Log.i(tag, msg);
			} 
			if ((MYLOG_TYPE_W||MYLOG_ALL) && 'w' == level) { // 输出W信息
				Log.w(tag, msg);
			} 
			if ((MYLOG_TYPE_E||MYLOG_ALL) && 'e' == level) { // 输出E信息
				Log.e(tag, msg);
			} 
		}
	}

	/**
	 * Returns whatever setContext last stored, or null before then; log never reads it.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		LogManagerMiddWare.context = context;
	}

}
