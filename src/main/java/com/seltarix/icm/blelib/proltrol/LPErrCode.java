package com.seltarix.icm.blelib.proltrol;

/** Codes of the bracelet protocol errors and their messages. */
public class LPErrCode {
    public static final int BAD_FRAME = 1;
    public static final int DEVICE_ERROR = 2;

    public static String getMessage(int code) {
        switch (code) {
            case BAD_FRAME: return "malformed reply frame";
            case DEVICE_ERROR: return "bracelet reported an error";
            default: return "protocol error " + code;
        }
    }
}
