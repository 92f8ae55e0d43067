/*
 * Abstract random generator API. getInstance asks FactoryCrypto.cryptoControl under selector 4
 * whether the algorithm is allowed and throws CryptoException with reason 3 if not. Otherwise it
 * returns a new GRandomData for that algorithm.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;
import com.seltarix.javacardx.crypto.GRandomData;

public abstract class RandomData {
    public static final byte ALG_PSEUDO_RANDOM = 1;
    public static final byte ALG_SECURE_RANDOM = 2;

    public static final RandomData getInstance(byte algorithm) throws CryptoException {
        if (!FactoryCrypto.cryptoControl((byte) 4, (short) algorithm, (short) 0)) {
            CryptoException.throwIt((short) 3);
        }

        return new GRandomData(algorithm);
    }

    protected RandomData() {
    }

    public abstract void setSeed(byte[] buffer, short offset, short length);

    public abstract void generateData(byte[] buffer, short offset, short length);
}
