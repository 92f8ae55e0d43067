package com.seltarix.icm.blelib.exception;

/** Thrown by BLEWapper.init when Bluetooth LE can't be used. */
public class BLENotSupportException extends BLException {
    private static final long serialVersionUID = 1L;

    public BLENotSupportException(int errCode) {
        super(errCode);
    }
}
