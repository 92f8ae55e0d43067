package com.seltarix.icm.nczyxy.qrpay;

/**
 * The answer of a QR payment call: ok and the result (the parsed answer, or the raw text of the
 * raw-string requests); the arguments given at creation ride along for the caller.
 */
public abstract class AsyncCallBack {
    private final Object[] args;

    public AsyncCallBack() {
        this.args = new Object[0];
    }

    public AsyncCallBack(Object... args) {
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public abstract void onCompleted(boolean ok, Object result);
}
