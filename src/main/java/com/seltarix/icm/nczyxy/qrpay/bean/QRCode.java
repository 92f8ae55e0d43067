package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/** One pay code of a batch: its index (a number as text) and the code. */
public class QRCode implements Serializable {
    private String qrIndex;
    private String qrcode;

    public String getQrIndex() {
        return qrIndex;
    }

    public void setQrIndex(String qrIndex) {
        this.qrIndex = qrIndex;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
