package com.seltarix.icm.blelib.exception;

/** Thrown by BLEWapper.init when Bluetooth LE can't be used. */
public class BLENotEnabledException extends BLException {
    private static final long serialVersionUID = 1L;

    public BLENotEnabledException(int errCode) {
        super(errCode);
    }
}
