package com.seltarix.util;

import android.util.Log;

import java.util.Locale;

/**
 * Hex, number and status-word helpers for the card channels.
 */
public class ByteUtil {

    private static final String TAG = "ByteUtil";

    /** Lower-case hex of the whole array. */
    public static String toHexString(byte[] data) {
        return toHexString(data, data.length);
    }

    /** Lower-case hex of the first len bytes. */
    public static String toHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16)).append(Character.forDigit(data[i] & 0x0F, 16));
        }
        return sb.toString();
    }

    /** Upper-case hex of the whole array. */
    public static String toHex(byte[] data) {
        return toHex(data, data.length);
    }

    /** Upper-case hex of the first len bytes. */
    public static String toHex(byte[] data, int len) {
        return toHexString(data, len).toUpperCase(Locale.US);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    public static String bytesToHex(byte[] data, int len) {
        return toHex(data, len);
    }

    /** Bytes of a hex string; spaces are skipped. */
    public static byte[] hexToBytes(String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    /** The value as little-endian bytes, as many as it needs (at least one). */
    public static byte[] intToBytes(int value) {
        int n = 1;
        while (n < 4 && (value >>> (8 * n)) != 0) {
            n++;
        }
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (value >>> (8 * i));
        }
        return out;
    }

    /** Upper-case hex of the value, left-padded with zeros to digits characters. */
    public static String intToHex(int value, int digits) {
        String s = Integer.toHexString(value).toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** The status word: the last two of the len bytes, or 0 when there are fewer. */
    public static int readStatusWord(byte[] data, int len) {
        if (data == null || len < 2) {
            return 0;
        }
        return ((data[len - 2] & 0xFF) << 8) | (data[len - 1] & 0xFF);
    }

    public static int readSw(byte[] data, int len) {
        return readStatusWord(data, len);
    }

    public static int statusWord(byte[] data, int len) {
        return readStatusWord(data, len);
    }

    /** The status of a reply: its status word (non-zero for any complete reply). */
    public static int checksum(byte[] data, int len) {
        return readStatusWord(data, len);
    }

    public static String statusToString(int status) {
        return intToHex(status & 0xFFFF, 4);
    }

    public static void trace(String direction, String hex) {
        Log.d(TAG, direction + hex);
    }
}
