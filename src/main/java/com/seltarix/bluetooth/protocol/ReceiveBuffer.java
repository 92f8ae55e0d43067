/*
 * Holds one response: up to 4096 bytes in data and the valid byte count in length.
 */
package com.seltarix.bluetooth.protocol;

import com.seltarix.util.ByteUtil;

public final class ReceiveBuffer
{    
    public byte[] data = new byte[4096];    
    public int length;    
    /**
     * volatile so that a status written on the message thread is seen by the thread polling it.
     */
    public volatile int status;
    private long timestamp;
    public volatile int retryCount;
    public int errorCode;
    
    private static String describe(ReceiveBuffer paramReceiveBuffer)
    {
        return ByteUtil.bytesToHex(paramReceiveBuffer.data, paramReceiveBuffer.length) + ByteUtil.statusToString(paramReceiveBuffer.status);
    }
}
