package com.seltarix.bluetooth.protocol;

/**
 * One device slot: its transport type (see DeviceManager), the address to open and the state the
 * transports report back.
 */
public final class CardRequest
{
    public int type;
    public int state;
    public int status;
    public int power;
    public int mode;
    public int operation;
    public int cardType;
    public int protocol;
    public int maxLength;
    public int phase;
    public int kind;
    public int link;
    public int priority;
    public boolean enabled;
    public String address;
}
