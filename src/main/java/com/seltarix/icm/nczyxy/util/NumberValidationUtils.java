package com.seltarix.icm.nczyxy.util;

public class NumberValidationUtils {

    /** A whole or decimal number, with an optional sign. */
    public static boolean isRealNumber(String s) {
        return s != null && s.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }
}
