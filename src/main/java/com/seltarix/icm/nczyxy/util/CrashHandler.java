/*
 * A single shared handler is installed by init, which keeps the application context and whatever
 * default handler was set before, so uncaughtException can read the version and pass the crash
 * along.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception with the device's app version, then hands it to the earlier handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        // The application context feeds ConfigUtil.getVersionName when a crash is logged.
        context = ctx.getApplicationContext();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "crash in " + t.getName() + ", version " + ConfigUtil.getVersionName(context), e);
        // With no earlier handler, the crash is only logged here.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
