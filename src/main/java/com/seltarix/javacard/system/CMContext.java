package com.seltarix.javacard.system;

/**
 * Card manager state shared by the security domains: the user of the open secure channel and the
 * STORE DATA flags (block number in the low byte; 0x100: the data go to the applet in appregSD).
 */
public class CMContext {
    public short sUserID;
    public short sFlag;
    public Register appregSD;
}
