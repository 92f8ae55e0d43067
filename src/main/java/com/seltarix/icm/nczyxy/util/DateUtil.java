package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of trade lists and pay codes. A trade date is read from its digits, yyyyMMdd[HHmmss], so both
 * "2024-01-02 10:11:12" and "20240102101112" are understood.
 */
public class DateUtil {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String digits(String date) {
        String d = date == null ? "" : date.replaceAll("\\D", "");
        return (d + "00000000000000").substring(0, 14);
    }

    public static String date2Week(Context context, String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(digits(date).substring(0, 8)));
            return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    /** "MM-dd". */
    public static String date2MonthDay(String date) {
        String d = digits(date);
        return d.substring(4, 6) + "-" + d.substring(6, 8);
    }

    /** "MM月dd日". */
    public static String getMonthDate(String date) {
        String d = digits(date);
        return d.substring(4, 6) + "月" + d.substring(6, 8) + "日";
    }

    /** "HH:mm". */
    public static String date2Time(String date) {
        String d = digits(date);
        return d.substring(8, 10) + ":" + d.substring(10, 12);
    }

    public static String getCurruntDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** yyyyMMddHHmmss, comparable as text with getCurruntDate("yyyyMMddHHmmss"). */
    public static String tranferMsToDate(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
    }
}
