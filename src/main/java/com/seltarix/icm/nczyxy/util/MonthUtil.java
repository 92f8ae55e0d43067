package com.seltarix.icm.nczyxy.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Month labels of the trade list: "3" gives "March".
 */
public class MonthUtil {

	public static String getFormatMonth(String month) {
		try {
			return new DateFormatSymbols(Locale.ENGLISH).getMonths()[Integer.parseInt(month.trim()) - 1];
		} catch (RuntimeException e) {
			return month;
		}
	}
}
