/*
 * Runs the subclass's onTime again and again on the main looper's thread, first after a delay and
 * then at a fixed period, until stopped. The runnable field also serves as the running flag: start
 * does nothing while it is set, so new timing needs restart, which stops first.
 */
package com.seltarix.icm.nczyxy.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 说明：Handler定时器
 */
public abstract class HandlerTimerUtils {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    private  boolean isFinish ;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * 停止后立即重新开始循环执行，循环间隔时间由参数指定
     *
     * @param periodMinis 每个间隔时间
     */
    public synchronized void restart(long periodMinis) {
        restart(0, periodMinis);
    }

    /**
     * 循环延迟指定时间再开始执行，循环间隔时间由参数延时指定
     *
     * @param delayMinis  延迟时间
     * @param periodMinis 每个间隔时间
     */
    public synchronized void restart(long delayMinis, final long periodMinis) {
        stop();
        start(delayMinis, periodMinis);
    }

    /**
     * 立即开始循环执行，循环间隔时间由参数指定
     *
     * @param periodMinis 每个间隔时间
     */
    public synchronized void start(long periodMinis) {
        start(0, periodMinis);
    }

    /**
     * 循环延迟指定时间之后再开始运行，循环间隔时间由参数延时指定
     *
     * @param delayMinis  延迟时间
     * @param periodMinis 每个间隔时间
     */
    public synchronized void start(long delayMinis, final long periodMinis) {
        if (runnable==null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The next tick is posted before onTime runs, so a stop() called inside onTime
                    // removes that pending post and ends the loop.
                    handler.postDelayed(this, periodMinis);
                    onTime();
                }
            };
            handler.postDelayed(runnable, delayMinis);
        }
    }

    /**
     * 停止回调
     */
    public synchronized void stop() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            // Clearing the field lets a later start schedule again.
            runnable=null;
        }
    }

    /**
     * 定时器的回调
     */
    protected abstract void onTime();
}
