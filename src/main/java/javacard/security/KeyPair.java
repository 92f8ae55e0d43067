package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;
import com.seltarix.javacardx.crypto.GRSAModExpKey;
import com.seltarix.javacardx.crypto.GRSAPrivateCrtKey;

public final class KeyPair {
    public static final byte ALG_RSA = 1;
    public static final byte ALG_RSA_CRT = 2;
    public static final byte ALG_DSA = 3;
    public static final byte ALG_EC_F2M = 4;
    public static final byte ALG_EC_FP = 5;
    private GRSAModExpKey publicKey;
    private GRSAModExpKey privateKey;

    public final void genKeyPair() throws CryptoException {
        short algorithm = 3;

        byte[] pubkeybuf = this.publicKey.getKeyBuffer();

        byte[] prikeybuf;
        if (!this.publicKey.exponent_Initialized()) {
            // No exponent set: use the default public exponent
            this.publicKey.clearKey();
            pubkeybuf[2] = 7;
            GRSAModExpKey.SetShort(pubkeybuf, (short) 3, (short) 3);
            pubkeybuf[7] = 1;
            pubkeybuf[5] = 1;
        } else {
            algorithm = this.publicKey.getOfs((byte) 7);
        }

        RSAprimes(pubkeybuf, algorithm, this.publicKey.getSize());
        RSApublickey(pubkeybuf);
        prikeybuf = privateKey.getKeyBuffer();
        if (privateKey.getType() == 5) {
            RSAprivatekey(prikeybuf, algorithm);
        } else {
            RSAprivateCRTkey(prikeybuf, algorithm);
        }

        extraChecks(this.publicKey.getKeyBuffer(), prikeybuf);
        privateKey.setInitialized();
        this.publicKey.setInitialized();
    }

    public KeyPair(byte algorithm, short keyLength) throws CryptoException {
        if (algorithm != 1 && algorithm != 2 || !FactoryCrypto.cryptoControl((byte) 1, keyLength, (short) algorithm)) {
            CryptoException.throwIt((short) 3);
        }

        this.publicKey = new GRSAModExpKey(keyLength, (byte) 4);
        this.privateKey = algorithm == 1 ? new GRSAModExpKey(keyLength, (byte) 5) : new GRSAPrivateCrtKey(keyLength);
    }

    public KeyPair(PublicKey publicKey, PrivateKey privateKey) throws CryptoException {
        if (FactoryCrypto.cryptoControl((byte) 1, publicKey.getSize(), (short) publicKey.getType()) && FactoryCrypto.cryptoControl((byte) 1, privateKey.getSize(), (short) publicKey.getType())) {
            if (!(publicKey instanceof GRSAModExpKey) || !(privateKey instanceof GRSAModExpKey) && !(privateKey instanceof GRSAPrivateCrtKey) || publicKey.getSize() != privateKey.getSize()) {
                CryptoException.throwIt((short) 1);
            }

            this.publicKey = (GRSAModExpKey) publicKey;
            this.privateKey = privateKey instanceof GRSAPrivateCrtKey ? (GRSAPrivateCrtKey) privateKey : (GRSAModExpKey) privateKey;
        } else {
            CryptoException.throwIt((short) 3);
        }
    }

    static native void RSAprimes(byte[] keyBuffer, short exponentOffset, short keySize);

    static native void RSApublickey(byte[] keyBuffer);

    static native void RSAprivatekey(byte[] keyBuffer, short exponentOffset);

    static native void RSAprivateCRTkey(byte[] keyBuffer, short exponentOffset);

    static native void extraChecks(byte[] publicKeyBuffer, byte[] privateKeyBuffer);

    public PrivateKey getPrivate() {
        return this.privateKey;
    }

    public PublicKey getPublic() {
        return this.publicKey;
    }
}
