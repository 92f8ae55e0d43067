/*
 * Keeps a PIN with a try counter. check spends a try before comparing; a match restores the
 * counter and sets the validated flag. update stores a new PIN and unblocks it.
 */
package javacard.framework;

public class OwnerPIN {
    private byte tryLimit;
    private byte triesRemaining;
    private final byte[] pin;
    private byte pinLength;
    private boolean validated;

    public OwnerPIN(byte tryLimit, byte maxPINSize) throws PINException {
        // A try limit or maximum size below 1 throws PINException with reason 1.
        if (tryLimit < 1 || maxPINSize < 1) {
            PINException.throwIt((short) 1);
        }
        this.tryLimit = tryLimit;
        this.triesRemaining = tryLimit;
        this.pin = new byte[maxPINSize];
    }

    protected void setValidatedFlag(boolean value) {
        validated = value;
    }

    public boolean isValidated() {
        return validated;
    }

    public byte getTriesRemaining() {
        return triesRemaining;
    }

    /**
     * With tryLimit 3, two wrong PINs leave 1 try, and the right one then restores 3. Three wrong
     * ones leave 0, after which even the right PIN returns false without a compare until update or
     * resetAndUnblock runs.
     */
    public boolean check(byte[] pin, short offset, byte length) {
        validated = false;
        if (triesRemaining == 0) {
            return false;
        }
        triesRemaining--;
        if (length != pinLength || Util.arrayCompare(pin, offset, this.pin, (short) 0, length) != 0) {
            return false;
        }
        triesRemaining = tryLimit;
        validated = true;
        return true;
    }

    public void update(byte[] pin, short offset, byte length) throws PINException {
        // A PIN longer than the maxPINSize array throws reason 1 and leaves the old PIN in place.
        if (length > this.pin.length) {
            PINException.throwIt((short) 1);
        }
        System.arraycopy(pin, offset, this.pin, 0, length);
        pinLength = length;
        resetAndUnblock();
    }

    public void reset() {
        validated = false;
    }

    public void resetAndUnblock() {
        validated = false;
        triesRemaining = tryLimit;
    }

    /** A new try limit, which also becomes the number of tries left. */
    public void changeTryLimit(byte limit) {
        tryLimit = limit;
        triesRemaining = limit;
    }

    public void setTryCount(byte count) {
        triesRemaining = count;
    }
}
