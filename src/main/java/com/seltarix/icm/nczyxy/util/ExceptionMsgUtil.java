package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import com.seltarix.icm.nczyxy.HBApplication;

import java.util.HashMap;
import java.util.Map;

/** The server's error texts by code, from the table LaunchActivity stores (prefs "ErrorCode"). */
public class ExceptionMsgUtil {
    private static final Map<String, String> msgs = new HashMap<>();

    public static synchronized void loadAll() {
        msgs.clear();
        for (Map.Entry<String, ?> e : HBApplication.mContext.getSharedPreferences("ErrorCode", Context.MODE_PRIVATE).getAll().entrySet()) {
            msgs.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /** The text of code, or the code itself when the table has none. */
    public static synchronized String getMsg(String code) {
        if (!msgs.containsKey(code)) loadAll();
        String m = msgs.get(code);
        return m == null ? code : m;
    }
}
