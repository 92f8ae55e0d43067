package javacard.framework;

/**
 * Transient arrays are plain arrays here, and a transaction is a depth counter without rollback.
 */
public final class JCSystem {
    public static final byte CLEAR_ON_RESET = 1;
    public static final byte CLEAR_ON_DESELECT = 2;
    private static byte transactionDepth;

    private JCSystem() {
    }

    /** Events 1 and 2, which the DES key types share, are accepted. */
    public static byte[] makeTransientByteArray(short length, byte event) {
        return new byte[length];
    }

    public static short[] makeTransientShortArray(short length, byte event) {
        return new short[length];
    }

    public static void beginTransaction() {
        transactionDepth = 1;
    }

    public static void commitTransaction() {
        transactionDepth = 0;
    }

    public static byte getTransactionDepth() {
        return transactionDepth;
    }

    /** Records the AID at buffer[offset], length bytes long, as the one getAID returns. */
    public static void register(byte[] buffer, short offset, short length) {
        AID.Aid = new AID(buffer, offset, (byte) length);
    }

    public static AID getAID() {
        return AID.Aid;
    }
}
