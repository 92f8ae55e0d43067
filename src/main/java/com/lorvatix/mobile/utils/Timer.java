/*
 * Measures how many milliseconds of uptime have passed since the object was created or last reset,
 * using a clock that does not count deep sleep.
 */
package com.lorvatix.mobile.utils;

import android.os.SystemClock;

/**
 * 计时器：记录上次 reset 之后经过的毫秒数
 */
public class Timer {

	private long start = SystemClock.uptimeMillis();

	public void reset() {
		start = SystemClock.uptimeMillis();
	}

	public long elapsedMillSecond() {
		return SystemClock.uptimeMillis() - start;
	}
}
