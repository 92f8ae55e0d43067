package com.seltarix.icm.nczyxy.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's date as text. */
public class DateUtil {

    /** Today as yyyyMMdd. */
    public static String getCurruntDate() {
        return getCurruntDate("yyyyMMdd");
    }

    public static String getCurruntDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }
}
