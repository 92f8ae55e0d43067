package com.seltarix.icm.hcelib.util;

public class ConvertUtil {
    /** The sum of the bytes, modulo 256. */
    public static byte getSum(byte[] data) {
        int sum = 0;
        for (byte b : data) sum += b;
        return (byte) sum;
    }
}
