/*
 * Serves as a thread's uncaught exception handler: logs the error with the package and thread
 * names, then kills the current process and exits with status 10.
 */
package com.seltarix.icm.nczyxy.crash;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception and ends the process. */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("UncaughtException", context.getPackageName() + " crashed in " + t.getName(), e);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
