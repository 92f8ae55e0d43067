package com.seltarix.javacard.system;

import javacard.framework.ISOException;

/**
 * A data object of a security domain, chained with oNext; GET DATA, PUT DATA and SELECT ask each
 * in turn.
 */
public abstract class TLV46 {
    public TLV46 oNext;

    /** Writes the object at apdu[off] if the tag in P1P2 is its own: returns the end offset, or 0. */
    protected abstract short getValue(byte[] apdu, short off);

    /** Takes the PUT DATA value if the tag in P1P2 is its own: returns non-zero, or 0. */
    protected abstract short setValue(byte[] apdu, short len) throws ISOException;
}
