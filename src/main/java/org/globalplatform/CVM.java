package org.globalplatform;

/**
 * A cardholder verification method (the global PIN); formats: 1 ASCII, 2 BCD, 3 HEX.
 */
public interface CVM {
    boolean isActive();

    boolean isSubmitted();

    boolean isVerified();

    boolean isBlocked();

    boolean blockState();

    boolean resetState();

    boolean resetAndUnblockState();

    boolean setTryLimit(byte tryLimit);

    boolean update(byte[] pinBuffer, short pinOffset, byte length, byte format);

    short verify(byte[] pin, short pinOffset, byte length, byte format);
}
