/*
 * Click listener that forwards a click to onMultiClick only when at least MIN_CLICK_DELAY_TIME
 * milliseconds have passed since the last forwarded click.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.view.View;

import java.util.Calendar;

/**
 * 重复点击事件
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    /**
     * 两次点击按钮之间的点击间隔不能少于1000毫秒
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;//初始化上一次响应的onClick()触发的时间

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentClickTime = Calendar.getInstance().getTimeInMillis();//本次想用时间
        // 判断两次点击的时间间隔（默认1秒）
        if (currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the timestamp, so clicks at t, t+400 and t+1000 ms forward
            // the first and the third.
            lastClickTime = currentClickTime;
            onMultiClick(v);
        }
    }
}
