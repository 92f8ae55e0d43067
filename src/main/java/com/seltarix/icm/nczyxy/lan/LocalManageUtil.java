package com.seltarix.icm.nczyxy.lan;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/** The language the user set: 1 English, 2 Chinese, 0 follow the system (prefs "language"). */
public class LocalManageUtil {

    public static int getSetLanguageLocaleInt(Context context) {
        return context.getSharedPreferences("language", Context.MODE_PRIVATE).getInt("language", 0);
    }

    /** The system's locale. */
    public static Locale getLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
}
