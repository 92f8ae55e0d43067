/*
 * Saves and reads the chosen language string under the key "language" in the app's default
 * SharedPreferences, committing synchronously; getLanguageLocal returns "" until setLanguageLocal
 * has run.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Store {
    public static void setLanguageLocal(Context context, String languageLocal){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", languageLocal);
        editor.commit();
    }
    public static String getLanguageLocal(Context context){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString("language", "");
    }
}
