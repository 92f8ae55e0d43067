package com.seltarix.icm.hcelib.util;

import android.util.Log;

/** The cloud card's trace log (Android's log, tag "HCE"). */
public class LogWriter {
    private static final LogWriter INSTANCE = new LogWriter();

    public static LogWriter getInstance() {
        return INSTANCE;
    }

    public void print(String msg) {
        Log.i("HCE", msg);
    }
}
