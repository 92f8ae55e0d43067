/*
 * Downloads an APK from the URL in the start intent, shows progress in notification 0, and opens
 * the installer when done. onStartCommand builds the notification and starts AppUpdateRunnable on
 * a new thread. That thread calls downloadUpdateFile, which posts DOWN_PROCESS messages as the
 * percentage crosses each tenth, and then posts DOWN_OK or DOWN_ERROR. The handler updates the
 * shared RemoteViews and builder, and for DOWN_OK it builds an install intent through
 * getFileIntent, which reads the static context set in onStartCommand.
 */
package com.seltarix.icm.nczyxy.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.AboutActivity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class AppVersionUpdateService extends Service {
	/**
	 * Message codes sent from the download thread to the handler.
	 */
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_PROCESS = 2;
	/**
	 * Static so that the static getFileIntent can reach a Context; it is set again on each start.
	 */
	private static Context context;

	RemoteViews contentView;
	String downloadURL;

	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		Log.e("tag", "AppVersionUpdateService onCreate()");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		updateIntent = new Intent(this, AboutActivity.class);
		// SINGLE_TOP reuses AboutActivity when it is already on top instead of stacking a new
		// copy.
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

		// Title and text are empty because the custom RemoteViews content supplies what is shown.
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon1).setContentTitle("").setContentText("")
				.setContentIntent(pendingIntent);

		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);

		contentView.setTextViewText(R.id.content_view_text1, getResources().getString(R.string.string_download_progress));
		// A maximum of 100 lets later progress values be used directly as percentages.
		contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);

		builder.setContent(contentView);
		// Every later notify reuses id 0, so each update replaces this one notification instead of
		// adding another.
		notificationManager.notify(0, builder.build());

		// Must be read before the thread starts, because the runnable reads this field.
		downloadURL = intent.getStringExtra("downloadURL");

		new Thread(new AppUpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		return START_NOT_STICKY;
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_ERROR:
				//下载失败，需要取消本服务
				AppVersionUpdateService.this.stopSelf();
				
				// The failure text is set on the same RemoteViews and reposted under id 0.
				contentView.setTextViewText(R.id.content_view_text1, getResources().getString(R.string.string_download_fail));
				notificationManager.notify(0, builder.build());
				builder.setAutoCancel(true);
				break;
			case DOWN_OK:
				//下载完成，需要取消本服务
				AppVersionUpdateService.this.stopSelf();
				
				// This path must match the one AppUpdateRunnable writes to; change both together.
				String sdPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "com" + File.separator
						+ "seltarix" + File.separator + "ICMApp";
				File sdFile = new File(sdPath, AppUpdateRunnable.APP_FILE_NAME);
				// 安装应用程序
				Intent intent = getFileIntent(sdFile);// 下载完毕后进行安装
				// Installs right away. FLAG_ACTIVITY_NEW_TASK from getFileIntent is what allows
				// starting an activity from a service context.
				context.startActivity(intent);
				// The finished notification now points at the installer, so tapping it reopens
				// installation.
				pendingIntent = PendingIntent.getActivity(AppVersionUpdateService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				contentView.setTextViewText(R.id.content_view_text1, getResources().getString(R.string.string_download_success));
				notificationManager.notify(0, builder.build());
				break;
			case DOWN_PROCESS:
				// msg.obj is the boxed Integer set in downloadUpdateFile, so the cast unboxes it.
				// For example, 40 shows the downloading text followed by 40% and fills the bar to
				// 40 of 100.
				contentView.setTextViewText(R.id.content_view_text1, getResources().getString(R.string.string_download_now) + msg.obj
						+ "%");
				contentView.setProgressBar(R.id.content_view_progress, 100, (int) msg.obj, false);
				notificationManager.notify(0, builder.build());
				break;
			default:
				//当不知道做什么的时候，停止本service
				AppVersionUpdateService.this.stopSelf();
				break;
			}
		}
	};

	public class AppUpdateRunnable implements Runnable {

		/**
		 * The file name for the downloaded package, shared with the handler's DOWN_OK branch.
		 */
		public static final String APP_FILE_NAME = "hb_onecard.apk";

		public AppUpdateRunnable() {
		}

		@Override
		public void run() {

			String sdPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "com" + File.separator
					+ "seltarix" + File.separator + "ICMApp";
			File sdFile = new File(sdPath, APP_FILE_NAME);

			// Creates the parent folders only when the file is absent; an existing file is
			// overwritten by the download.
			if (!sdFile.exists())
				sdFile.getParentFile().mkdirs();

			long downloadSize = 0;
			try {
				downloadSize = downloadUpdateFile(downloadURL, sdFile);
				// Only a positive byte count posts DOWN_OK; a result of 0 posts no message.
				if (downloadSize > 0) {
					// down success
					handler.sendEmptyMessage(DOWN_OK);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	}

	/**
	 * Streams the response body into file, overwriting it, and returns the number of bytes
	 * written. It throws on a non-2xx status or any I/O failure, after closing the streams and
	 * shutting down the client.
	 */
	public long downloadUpdateFile(String down_url, File file) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(down_url);
		long fileLength = 0;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 2xx counts as success. For example, 404 throws "HTTP status 404", which the
			// runnable turns into DOWN_ERROR.
			if (statusCode < 200 || statusCode >= 300) {
				throw new Exception("HTTP status " + statusCode);
			}
			HttpEntity entity = response.getEntity();
			// getContentLength returns -1 when the size is unknown; then fileLength <= length
			// never holds, so no progress messages are sent.
			int length = (int) entity.getContentLength();
			is = entity.getContent();
			// false opens the file for overwriting rather than appending.
			fileOutputStream = new FileOutputStream(file, false);
			byte[] buf = new byte[1024];
			int ch = -1;
			int count = 0;
			int process = 0;// 下载进度
			while ((ch = is.read(buf)) > 0) {
				fileOutputStream.write(buf, 0, ch);
				fileLength += ch;
				if (fileLength <= length) {
					DecimalFormat df = new DecimalFormat("0");// 格式化为整数
					// The division is done in float and formatted with no decimals. For example,
					// 512000 of 1024000 bytes gives 100*512000/1024000.0 = 50, which becomes "50".
					String filesize = df.format(100L * fileLength / (float) length);// 返回的是String类型的
					process = Integer.parseInt(filesize);
					// count is the next tenth to report. One chunk posts at most one message: at
					// 5% it posts (threshold 0), and a jump to 35% posts (threshold 10). Then 36%
					// posts again (threshold 20), because each post raises the threshold by only
					// 10.
					if (process >= count * 10) {
						Message msg = new Message();
						msg.what = DOWN_PROCESS;
						msg.obj = process;
						handler.sendMessage(msg);
						// 这里是每下载完成10%就更新一下进度
						count++;
					}
				}
			}
			// These streams are closed again in finally, where any second-close error is
			// swallowed.
			is.close();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrows after logging so that the runnable can post DOWN_ERROR.
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ignored) {
				}
			}
			// Runs on both success and failure, so the client's connections are released either
			// way.
			client.getConnectionManager().shutdown();
		}
		return fileLength;
	}

	// 下载后安装服务
	public static Intent getFileIntent(File file) {
		// The authority string must equal the FileProvider authority the app declares, or
		// getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, "com.seltarix.icm.nczyxy.fileprovider", file);
		String type = getMIMEType(file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The read grant lets the installer open the content URI that this app's provider owns.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, type);
		return intent;
	}

	// 根据文件扩展名返回MIME类型
	public static String getMIMEType(File file) {
		String type = "";
		String name = file.getName();
		// Takes the text after the last dot, so "hb_onecard.apk" gives "apk". A name with no dot
		// yields the whole name, because lastIndexOf returns -1 and +1 makes it 0.
		String end = name.substring(name.lastIndexOf(".") + 1, name.length());
		// Only the apk extension gets the package-archive type; any other extension falls back to
		// a wildcard type.
		if (end.equals("apk"))
			type = "application/vnd.android.package-archive";
		else
			type = "*/*";
		return type;
	}
}
