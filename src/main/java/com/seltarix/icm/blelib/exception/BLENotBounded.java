package com.seltarix.icm.blelib.exception;

/** Thrown by BLEWapper.init when Bluetooth LE can't be used. */
public class BLENotBounded extends BLException {
    private static final long serialVersionUID = 1L;

    public BLENotBounded(int errCode) {
        super(errCode);
    }
}
