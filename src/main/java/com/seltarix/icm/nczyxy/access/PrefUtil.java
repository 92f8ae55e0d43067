/*
 * Stores and reads one string under the key "PEK" in the private "config" preferences, caching the
 * SharedPreferences instance in a static field on first use.
 */
package com.seltarix.icm.nczyxy.access;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	private static SharedPreferences sp;
	public static void putString(Context context,String id) {
		if(sp==null){
			sp=context.getSharedPreferences("config", context.MODE_PRIVATE);
		}
		sp.edit().putString("PEK", id).commit();
	}
	public static String getString(Context context){
		if(sp==null){
			sp=context.getSharedPreferences("config", context.MODE_PRIVATE);
		}
		String str=sp.getString("PEK",null);
		return str;
	}

}
