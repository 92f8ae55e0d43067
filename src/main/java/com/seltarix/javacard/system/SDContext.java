package com.seltarix.javacard.system;

/**
 * The command state of a security domain: the command table entry in use, its secure channel
 * session and the flags of a command running over several APDUs.
 */
public class SDContext {
    public GINS oINS;
    public Session oSession;
    public short sFlag;
    public short sOTAFlag;

    /** Ends the command in progress; the table entry stays cached for the next command. */
    public void reset() {
        sFlag = 0;
    }
}
