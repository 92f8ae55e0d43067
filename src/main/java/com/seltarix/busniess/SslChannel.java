package com.seltarix.busniess;

/**
 * The APDU secure channel of a BLE terminal. Its session keys come from a handshake that nothing
 * in this program performs, so no session is ever open: both calls answer null, which the
 * channel's callers take as failure. DeviceManager never asks for the secure channel.
 */
public final class SslChannel
{
    private static final SslChannel INSTANCE = new SslChannel();

    public static SslChannel getInstance()
    {
        return INSTANCE;
    }

    /** The hex APDU wrapped for the open session, or null when there is none. */
    public String SSLEnApdu(String hexApdu)
    {
        return null;
    }

    /** The hex reply unwrapped by the open session, or null when there is none. */
    public String SSLDecryptRes(String hexResponse)
    {
        return null;
    }
}
