package com.seltarix.icm.blelib.proltrol;

import com.seltarix.icm.blelib.exception.BLErrCode;
import com.seltarix.icm.blelib.exception.BLException;
import com.seltarix.icm.blelib.wapper.BLEWapper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the bracelet maker's protocol SDK (not served): sends a command frame through
 * BLEWapper in 20-byte chunks and returns the reply frame the bracelet notifies, its chunks
 * joined until the bracelet falls silent.
 */
public class LepaoProtocalImpl {
    public static long TIMEOUT_MS = 5000, QUIET_MS = 300;

    public byte[] test_senddata1(byte[] frame) throws BLException, LPException {
        BLEWapper w = BLEWapper.getInstence();
        w.notified.clear();
        for (int i = 0; i < frame.length; i += 20) {
            if (!w.write(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)))) {
                throw new BLException(BLErrCode.NOT_CONNECTED);
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            byte[] part = w.notified.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            while (part != null) {
                reply.write(part, 0, part.length);
                part = w.notified.poll(QUIET_MS, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (reply.size() == 0) throw new BLException(BLErrCode.TIMEOUT);
        if (reply.size() < 7) throw new LPException(LPErrCode.BAD_FRAME);
        return reply.toByteArray();
    }
}
