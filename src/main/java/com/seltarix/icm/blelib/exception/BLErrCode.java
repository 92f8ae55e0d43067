/*
 * Numeric BLE link error codes 1 to 6, each with an English message for display or logging.
 */
package com.seltarix.icm.blelib.exception;

/** Codes of the BLE link errors and their messages. */
public class BLErrCode {
    public static final int NOT_SUPPORT = 1;
    public static final int NOT_ENABLED = 2;
    public static final int NOT_BOUNDED = 3;
    public static final int SCAN_FAILED = 4;
    public static final int NOT_CONNECTED = 5;
    public static final int TIMEOUT = 6;

    /**
     * Codes outside 1 to 6 fall to the default case, so any int gets a message; for example, 9
     * gives "Bluetooth error 9".
     */
    public static String getMessage(int code) {
        switch (code) {
            case NOT_SUPPORT: return "Bluetooth LE not supported";
            case NOT_ENABLED: return "Bluetooth not enabled";
            case NOT_BOUNDED: return "Bluetooth LE not initialised";
            case SCAN_FAILED: return "Bluetooth LE scan failed";
            case NOT_CONNECTED: return "device not connected";
            case TIMEOUT: return "device did not answer in time";
            default: return "Bluetooth error " + code;
        }
    }
}
