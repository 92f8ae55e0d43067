/*
 * Static helpers built around a Context stored by init: string resources, money and date
 * formatting, JSON pretty-printing, masking of identity, bank card, phone and account strings, and
 * a cached check for an su binary. Every resource method dereferences sContext, so init must run
 * first. The number and date formatters are single static instances shared by all callers.
 */
package webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具类
 */
public final class CommonUtil {

	/**
	 * Three-state cache for isRootSystem: unknown until the first probe, then fixed at disabled or
	 * enabled for the life of the process.
	 */
	private static final int kSystemRootStateUnknow = -1;
	private static final int kSystemRootStateDisable = 0;
	private static final int kSystemRootStateEnable = 1;

	// Android平台基于Linux的，当移动设备获得Root权限以后，可以像Linux一样执行一些具有超级权限的命令。判断设备是否root  如果已经ROOT了就可以判断/system/bin/目录中是否有su这个文件

	private static int systemRootState = kSystemRootStateUnknow;
	private static Context sContext;
	// 数量格式化
	private static DecimalFormat df = new DecimalFormat("#0.00");
	// 时间格式化
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",
			Locale.CHINA);

	public static Context getContext() {
		return sContext;
	}

	public static void init(final Context context) {
		sContext = context;
	}

	/**
	 * 获取String值
	 *
	 */

	public static String getString(@StringRes int resId) {
		return sContext.getString(resId);
	}

	public static String getString(@StringRes int resId, Object... formatArgs) {
		return sContext.getString(resId, formatArgs);
	}

	public static String getStringFromRes(@StringRes int resId) {
		return sContext.getResources().getString(resId);
	}

	public static String getRMBFormat(final float amount) {
		// The China locale's currency symbol followed by two fixed decimals, for example 12.5f
		// ends in "12.50" and 3f ends in "3.00".
		return NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA) + df.format(amount);
	}

	public static String getDateFormat(final long amount) {
		// Takes epoch milliseconds and yields a "yyyy.MM.dd" date.
		return format.format(amount);
	}

	/**
	 * Pretty-prints JSON one char at a time. It breaks the line after { [ and , and before } ],
	 * and indents with one tab per level. Quoted text is copied verbatim, so {"a":[1,2]} becomes
	 * {, tab "a":[, two tabs 1, and so on.
	 */
	public static String formatJson(final String jsonStr) {
		int level = 0;
		boolean inString = false;
		boolean escaped = false;
		StringBuilder jsonForMatStr = new StringBuilder();
		for (int i = 0; i < jsonStr.length(); i++) {
			char c = jsonStr.charAt(i);
			// Indentation is added lazily, at the first character of each new line outside a
			// string, and only when nested.
			if (!inString && level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
				jsonForMatStr.append(getLevelStr(level));
			}
			if (inString || c == '"') {
				jsonForMatStr.append(c);
				// Tracks backslashes so an escaped quote such as \" inside a string does not end
				// the string.
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = !inString;
				}
				continue;
			}
			switch (c) {
				case '{':
				case '[':
					jsonForMatStr.append(c).append("\n");
					level++;
					break;
				case ',':
					jsonForMatStr.append(c).append("\n");
					break;
				case '}':
				case ']':
					jsonForMatStr.append("\n");
					// The level drops before indenting, so a closer lines up with the line that
					// opened it.
					level--;
					jsonForMatStr.append(getLevelStr(level));
					jsonForMatStr.append(c);
					break;
				default:
					jsonForMatStr.append(c);
					break;
			}
		}
		return jsonForMatStr.toString();
	}

	private static String getLevelStr(int level) {
		StringBuffer levelStr = new StringBuffer();
		for (int levelI = 0; levelI < level; levelI++) {
			levelStr.append("\t");
		}
		return levelStr.toString();
	}

	public static String getIdentityNo(final String identityNo) {
		if (TextUtils.isEmpty(identityNo)) {
			return "";
		}
		// Keeps only the last six characters. An input shorter than six makes substring throw.
		return "************" + identityNo.substring(identityNo.length() - 6, identityNo.length());
	}

	public static String getBandCardNo(final String bankCardNo) {
		if (TextUtils.isEmpty(bankCardNo)) {
			return "";
		}
		// Keeps the first and last four, for example 6222021234567890 gives "6222 **** **** 7890".
		// Inputs under four characters throw.
		return bankCardNo.substring(0, 4) + " **** **** " + bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length());
	}

	public static String getMobileNo(String mobileNo, String defaultReturn) {
		if (TextUtils.isEmpty(mobileNo)) {
			return defaultReturn;
		}
		// Keeps three leading and four trailing digits: 12345678901 gives "123 **** 8901".
		return mobileNo.substring(0, 3) + " **** " + mobileNo.substring(mobileNo.length() - 4, mobileNo.length());
	}

	public static String getAccountName(String accountName) {
		if (TextUtils.isEmpty(accountName)) {
			return "";
		}
		// Hides only the first character: "abc" gives "*bc".
		return "*" + accountName.substring(1, accountName.length());
	}

	// 判断是否有root权限
	public static boolean isRootSystem() {
		// Once cached, the answer is returned without touching the file system again.
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		} else if (systemRootState == kSystemRootStateDisable) {
			return false;
		}
		String[] places={"/system/bin/","/system/xbin/","/system/sbin/","/sbin/","/vendor/bin/"};
		try {
			for (String where : places) {
				if (new File(where + "su").exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no su file is found or a check threw, and it caches the negative result.
		systemRootState = kSystemRootStateDisable;
		return false;
	}

	private static Signature[] getRawSignature(Context context, String packageName) {
		// Returns null for a null or empty name, an unknown package, or a null PackageInfo.
		if ((packageName == null) || (packageName.length() == 0)) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (packageInfo == null) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			return null;
		}
		return packageInfo.signatures;
	}
}
