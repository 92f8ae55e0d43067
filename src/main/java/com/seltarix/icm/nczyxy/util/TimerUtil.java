package com.seltarix.icm.nczyxy.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a task once on the main thread after a delay. */
public class TimerUtil {
    private final Runnable task;

    public TimerUtil(Runnable task) {
        this.task = task;
    }

    public void schedule(long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
