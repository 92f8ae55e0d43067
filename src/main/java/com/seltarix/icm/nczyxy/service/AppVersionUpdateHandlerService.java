/*
 * Runs an hourly timer on a static Handler. Each start removes any pending run and schedules
 * versionUpdateRunnable one hour later. Each run sends empty message 1 to MainActivity's handler
 * when an instance exists, then schedules itself again. The Handler and Runnable are static, so
 * the schedule outlives a single service object until onDestroy removes it.
 */
package com.seltarix.icm.nczyxy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.seltarix.icm.nczyxy.activity.MainActivity;

public class AppVersionUpdateHandlerService extends Service {

	private static Context context;
	public static Handler versionUpdateHandler = new Handler();
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour; the L suffix keeps the product a long.
	 */
	public static final long UPDATE_PERIOD = 60L * 60 * 1000 ;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		// Removing first keeps repeated starts from stacking; without it each start would add
		// another hourly chain.
		versionUpdateHandler.removeCallbacks(versionUpdateRunnable);
		versionUpdateHandler.postDelayed(versionUpdateRunnable, UPDATE_PERIOD);
		// If the process is killed, the system does not restart the service, so the timer stays
		// off until the service is started again.
		return START_NOT_STICKY;
	}

	static Runnable versionUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if(MainActivity.instance != null){
					MainActivity.instance.myHandler.sendEmptyMessage(1);
				}
				// Rescheduling happens even when no MainActivity exists, so the check simply
				// retries an hour later.
				versionUpdateHandler.postDelayed(this, UPDATE_PERIOD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling chain; without this the static runnable would keep firing
		// after the service is gone.
		if(versionUpdateRunnable != null && versionUpdateHandler != null){
			versionUpdateHandler.removeCallbacks(versionUpdateRunnable);
		}
	}

}
