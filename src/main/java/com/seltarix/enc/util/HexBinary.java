/*
 * Converts between byte arrays and hexadecimal text. decode reads two characters per byte and
 * accepts either letter case, while encode writes two uppercase digits per byte. getClone returns
 * a new array with the same contents.
 */
package com.seltarix.enc.util;

/**
 * 十六进制二进制类型转换工具类
 * <p>
 */
public class HexBinary {

    /**
     * 创建源byte[]的拷贝
     *
     * @param src 源byte[]。
     * @return 返回结果。
     */
    public static byte[] getClone(byte[] src) {

        byte[] dst = new byte[src.length];
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    /**
     * 将十六进制的String转换为byte[].
     *
     * @param str 十六进制的String. {@link String#length()} 必须为偶数。
     * @return byte[].
     * @throws IllegalArgumentException {@link String#length()} 不为偶数时。
     */
    public static byte[] decode(String str) {

        // This check comes first so the loop, which takes two characters per pass, never reads
        // past the end.
        if ((str.length() % 2) != 0) {
            throw new IllegalArgumentException("A HexBinary string must have even length.");
        }
        byte[] ret = new byte[str.length() / 2];

        for (int i = 0, j = 0; i < str.length(); ) {
            char one = str.charAt(i++);
            char two = str.charAt(i++);

            byte highByte;
            byte lowByte;

            if (one >= '0' && one <= '9') {
                // The high digit is shifted into the upper four bits. For 'F' this is 15 << 4 =
                // 240, which the byte cast stores as -16.
                highByte = (byte) ((one - '0') << 4);
            } else if (one >= 'A' && one <= 'F') {
                highByte = (byte) ((one - 'A' + 10) << 4);
            } else if (one >= 'a' && one <= 'f') {
                highByte = (byte) ((one - 'a' + 10) << 4);
            } else {
                throw new IllegalArgumentException("Invalid hex digit: " + one);
            }

            if (two >= '0' && two <= '9') {
                lowByte = (byte) (two - '0');
            } else if (two >= 'A' && two <= 'F') {
                lowByte = (byte) (two - 'A' + 10);
            } else if (two >= 'a' && two <= 'f') {
                lowByte = (byte) (two - 'a' + 10);
            } else {
                throw new IllegalArgumentException("Invalid hex digit: " + two);
            }

            // Adding acts as a bitwise OR because the two halves never overlap: "FF" gives -16 +
            // 15 = -1, the byte 0xFF.
            ret[j++] = (byte) (highByte + lowByte);
        }
        return ret;
    }

    /**
     * 将byte[]转换为16进制的String
     *
     * @param binary byte[] ;
     * @return 16进制String ,大写字母。
     */
    public static String encode(final byte[] binary) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < binary.length; i++) {
            // Masking with 0xf0 before the shift drops the sign-extended bits, so byte -1 yields
            // high 15 and low 15, written as "FF".
            byte high = (byte) ((binary[i] & 0xf0) >> 4);
            sb.append((char) (high <= 9 ? high + '0' : high + 'A' - 10));
            byte low = (byte) (binary[i] & 0x0f);
            sb.append((char) (low <= 9 ? low + '0' : (low + 'A' - 10)));
        }
        return sb.toString();
    }
}
