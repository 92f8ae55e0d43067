package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of trades and codes. The server's dates are yyyyMMddHHmmss (a date alone is yyyyMMdd).
 */
public class DateUtil {

	private static Date parse(String date) {
		String digits = date == null ? "" : date.replaceAll("\\D", "");
		try {
			return new SimpleDateFormat(digits.length() >= 14 ? "yyyyMMddHHmmss" : digits.length() >= 12
					? "yyyyMMddHHmm" : "yyyyMMdd", Locale.US).parse(digits);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/** The day of the week of a date, in the app's language. */
	public static String date2Week(Context context, String date) {
		return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(parse(date));
	}

	/** "MM-dd" of a date. */
	public static String date2MonthDay(String date) {
		return new SimpleDateFormat("MM-dd", Locale.US).format(parse(date));
	}

	/** "HH:mm" of a date. */
	public static String date2Time(String date) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(parse(date));
	}

	/** "MM-dd" of a card record's date. */
	public static String getMonthDate(String date) {
		return date2MonthDay(date);
	}

	/** Today as yyyyMMdd. */
	public static String getCurruntDate() {
		return getCurruntDate("yyyyMMdd");
	}

	/** Now, in the given pattern. */
	public static String getCurruntDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** A time in milliseconds as yyyyMMddHHmmss (compared as text with getCurruntDate("yyyyMMddHHmmss")). */
	public static String tranferMsToDate(long ms) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
	}
}
