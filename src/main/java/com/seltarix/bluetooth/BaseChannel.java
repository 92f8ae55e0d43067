/*
 * Base for the card transports, where each operation is a method that a subclass overrides only if
 * its transport has it. Every int-returning default answers NOT_SUPPORTED, so a caller can try any
 * operation on any transport and tell from the result whether it exists. The void lifecycle hooks
 * (release, reset, shutdown) default to doing nothing. Each call takes the CardRequest slot it
 * acts on, and those that carry a reply take a ReceiveBuffer as well.
 */
package com.seltarix.bluetooth;

import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;

/**
 * The operations of a transport under the names each transport gives them. A transport
 * overrides those it has; the others answer NOT_SUPPORTED (or do nothing).
 */
public abstract class BaseChannel
{
    /**
     * Integer.MIN_VALUE marks an unsupported operation, so a transport's own return codes must
     * stay different from it for the marker to keep that meaning.
     */
    static final int NOT_SUPPORTED = Integer.MIN_VALUE;

    public int connect(CardRequest request) { return NOT_SUPPORTED; }

    public int open(CardRequest request) { return NOT_SUPPORTED; }

    public int transmit(CardRequest request, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int transmit(CardRequest request, boolean active, String apdu, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int sendCommand(CardRequest request, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int sendData(CardRequest request, boolean active, String apdu, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int exchange(CardRequest request, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int exchangeData(CardRequest request, boolean secret, String apdu, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int getResult(CardRequest request, ReceiveBuffer response) { return NOT_SUPPORTED; }

    public int transmitBatch(CardRequest[] requests) { return NOT_SUPPORTED; }

    public int configure(CardRequest[] requests) { return NOT_SUPPORTED; }

    public int initDevices(CardRequest[] requests) { return NOT_SUPPORTED; }

    public int disconnect(CardRequest request) { return NOT_SUPPORTED; }

    public int close(CardRequest request) { return NOT_SUPPORTED; }

    public void release() {}

    public void reset() {}

    public void shutdown() {}
}
