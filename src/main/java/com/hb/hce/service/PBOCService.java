/*
 * Host card emulation entry point: Android calls processCommandApdu for each reader command, and
 * one TradeProcessor per service instance keeps the transaction state across those calls until
 * onDeactivated resets it.
 */
package com.hb.hce.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.hb.hce.HceConfig;
import com.hb.hce.trade.TradeProcessor;

/**
 * 联机云卡的HCE服务：把终端发来的每条指令交给 TradeProcessor，返回其应答
 */
public class PBOCService extends HostApduService {

    private final TradeProcessor processor = new TradeProcessor();

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the shared application context only when none has been set yet, so an existing
        // value is not replaced.
        if (HceConfig.appContext == null && getBaseContext() != null) {
            HceConfig.appContext = getApplicationContext();
        }
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return processor.processApdu(commandApdu, extras);
    }

    @Override
    public void onDeactivated(int reason) {
        processor.reset();
    }
}
