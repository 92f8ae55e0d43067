package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.security.Key;

/**
 * A key of a key set: keys are chained with getNext, and PUT KEY data set their value.
 */
public interface CoreKey extends Key {
    /** Sets the key from the key data at sOffset and returns the offset after them. */
    short setValue(byte[] baValue, short sOffset, Session oSecChannel) throws ISOException;

    CoreKey getNext();

    void setNext(CoreKey oCoreKey);
}
