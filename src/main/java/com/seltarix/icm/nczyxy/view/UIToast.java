/*
 * Shows a toast built from a custom layout, centred slightly above the middle of the screen. It
 * keeps the toast visible for a chosen number of milliseconds by calling show() again every 3
 * seconds until a one-shot Timer task stops it. Each showMsg call creates a new instance and
 * stores it in the static field.
 */
package com.seltarix.icm.nczyxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.nczyxy.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class UIToast {

	private TimerTask task;
	private Toast toast;
	private static UIToast iToast;
	private static TextView textView;
	/**
	 * Default display time of 5000 ms.
	 */
	private static final long DEFAULT_LENGTH = 5 * 1000;
	private final Timer timer = new Timer();
	/**
	 * Bound to the Looper of the thread that creates the instance, so showMsg must run on a thread
	 * with a Looper, such as the main thread.
	 */
	private Handler handler = new Handler();

	@SuppressLint({ "ShowToast", "InflateParams" })
	public static void showMsg(Context context, String string) {
		showMsg(context, string, DEFAULT_LENGTH);
	}

	@SuppressLint({ "ShowToast", "InflateParams" })
	public static void showMsg(Context context, int string) {
		showMsg(context, context.getResources().getText(string), DEFAULT_LENGTH);
	}

	@SuppressLint({ "ShowToast", "InflateParams" })
	public static void showMsg(Context context, Object string, long showtime) {
		iToast = new UIToast();
		iToast.toast = new Toast(context);
		iToast.toast.setDuration(Toast.LENGTH_LONG);
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_toast, null);
		textView = (TextView) view.findViewById(R.id.TextViewInfo);
		textView.setText(string + "");
		iToast.toast.setView(view);
		// Moves the toast up by a twentieth of the screen height, for example by 96 px on a 1920
		// px screen.
		iToast.toast.setGravity(Gravity.CENTER, 0, -getScreenHeight(context)/20);
		iToast.show(showtime);
	}

	@SuppressWarnings("deprecation")
	private static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public void show(long time) {
		toast.show();
		// With time 5000, the toast is shown now, shown again at about 3000 ms, and stopped by the
		// task at 5000 ms.
		handler.post(runnable);

		task = new TimerTask() {
			@Override
			public void run() {
				handler.removeCallbacks(runnable);
				toast.cancel();
				iToast = null;
				// Cancelling the timer ends its thread, so each instance can run show() only once.
				timer.cancel();
			}
		};
		timer.schedule(task, time);
	}

	// 每3秒重新显示一次，直到定时任务取消
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			toast.show();
			// Reschedules itself; only removeCallbacks in the timer task or in cancel() ends the
			// loop.
			handler.postDelayed(runnable, 3000);
		}
	};

	public void cancel() {
		handler.removeCallbacks(runnable);
		// Stops the repeat loop and hides the toast, but leaves the timer task scheduled.
		toast.cancel();
		iToast = null;
	}

}
