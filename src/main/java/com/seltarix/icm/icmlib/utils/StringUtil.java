/*
 * Renders bytes as two-digit upper-case hex, each followed by a space. For example, 0x0A and
 * (byte)0xFF give "0A FF ".
 */
package com.seltarix.icm.icmlib.utils;

public class StringUtil {

    public static String getFormatString(byte[] data){
        String formatString = "";
        for (byte b:data){
            formatString += String.format("%02X ",b);
        }
        return formatString;
    }

    /**
     * lenth must not exceed data.length, or indexing throws. A lenth of 0 returns "".
     */
    public static String getFormatString(byte[] data,int lenth){
        String formatString = "";
        for (int i = 0; i < lenth; i++) {
            formatString += String.format("%02X ",data[i]);
        }
        return formatString;
    }
}
