package com.seltarix.icm.hcelib.util;

import android.nfc.cardemulation.HostApduService;

public class Contents {
    /** The service handling the current command; APDU.setOutgoingAndSend() answers through it. */
    public static HostApduService hos;
}
