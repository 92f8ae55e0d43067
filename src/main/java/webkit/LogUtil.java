/*
 * Logs debug and error messages under the fixed tag "hbandroid". It can also dump display and
 * package details of a Context, and reads the wlan0 MAC by running cat, falling back to the eth0
 * address file. The reader helpers turn a whole file or Reader into one string.
 */
package webkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

public final class LogUtil {

	private static final String TAG = "hbandroid";

	public static void d(final String log) {
		Log.d(TAG, log);
	}

	public static void e(final String log) {
		Log.e(TAG, log);
	}

	public static void outDeviceInfo(Context context) throws PackageManager.NameNotFoundException{

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		d("===== Device Info ======");
		d(String.format("package name    = %s", context.getPackageName()));
		d(String.format("app name        = %s", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()));
		d(String.format("widthPixels     = %d", dm.widthPixels));
		d(String.format("heightPixels    = %d", dm.heightPixels));
		d(String.format("density         = %f", dm.density));
		d(String.format("densityDpi      = %d", dm.densityDpi));
		d(String.format("scaledDensity   = %f", dm.scaledDensity)); // 字体的缩放因子    
		d(String.format("mac address     = %s", getMac()));
	}

	/**
	 * 获得MAC地址
	 *
	 * @return String
	 */
	public static String getMac() {
		String strMac = "";
		String mac = null;
		Process process = null;
		LineNumberReader input = null;
		try {
			String cmd = "cat /sys/class/net/wlan0/address ";
			process = Runtime.getRuntime().exec(cmd);
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);
			// Takes the first line the process prints, trimmed. If the process prints nothing, mac
			// stays null.
			for (; null != strMac; ) {
				strMac = input.readLine();
				if (strMac != null) {
					mac = strMac.trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader and destroying the process are done in finally, so they happen
			// even when exec or readLine throws.
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignored) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		if (TextUtils.isEmpty(mac)) {
			try {
				// Takes the first 17 characters, the length of six colon-separated hex pairs, in
				// upper case. A shorter file throws, is caught, and the empty or null mac is
				// returned.
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mac;
	}


	public static String loadFileAsString(String filePath) throws Exception {
		FileReader reader = new FileReader(filePath);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		// Reads 4096-char chunks until read returns -1. A zero-length read just loops again.
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

}
