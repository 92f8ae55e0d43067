package com.seltarix.icm.hcelib.util;

import android.nfc.cardemulation.HostApduService;

import java.util.ArrayList;
import java.util.List;

public class Contents {
    /** The service handling the current command; APDU.setOutgoingAndSend() answers through it. */
    public static HostApduService hos;
    /** The commands the e-purse has received, oldest first (the last 200 are kept). */
    public static final List<byte[]> apduList = new ArrayList<byte[]>();

    public static synchronized void addApduList(byte[] apdu) {
        if (apduList.size() == 200) apduList.remove(0);
        apduList.add(apdu.clone());
    }
}
