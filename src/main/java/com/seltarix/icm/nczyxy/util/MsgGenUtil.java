package com.seltarix.icm.nczyxy.util;

import java.nio.charset.Charset;

/** Text held in card records. */
public class MsgGenUtil {

    /** The bytes read as GBK text, without trailing zero or FF padding. */
    public static String getAsii(byte[] data) {
        int n = data.length;
        while (n > 0 && (data[n - 1] == 0 || data[n - 1] == (byte) 0xFF)) n--;
        return new String(data, 0, n, Charset.forName("GBK")).trim();
    }

    public static byte[] BCD2Bytes(String s) {
        return com.seltarix.icm.icmlib.utils.PubUtils.BCD2Bytes(s);
    }

    /** Upper-case hex of the bytes. */
    public static String buf2hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }
}
