/*
 * Stores and loads string values by key in the private SharedPreferences group SESSIONKEY_INFOS.
 * readFile and writeFile do not touch files despite their names. Only creatFile works on external
 * storage, and it replaces any existing file of that name with an empty one.
 */
package com.seltarix.icm.icmlib.tsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class BtSessionKey {
	
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	private static String TAG = "<" + CLASS_NAME + ">";
	
	
	public static void creatFile(String fileName){
		String SD_Path = Environment.getExternalStorageDirectory().toString();
		File file = new File(SD_Path, fileName);
		
		if(file.exists())
			file.delete();
		
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String readFile( Context ctx, String fileName ){
		SharedPreferences share = ctx.getSharedPreferences("SESSIONKEY_INFOS", Context.MODE_PRIVATE);
		// Returns null when nothing has been stored under this key.
		String sessionVal = share.getString(fileName, null);
		
		return sessionVal;
	}
	
	
	public static void writeFile( Context ctx, String fileName, String strValue) {
		
		SharedPreferences share = ctx.getSharedPreferences("SESSIONKEY_INFOS", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString(fileName, strValue);
		// commit writes synchronously. Its boolean result is ignored.
		editor.commit();
	}
	
	
}
