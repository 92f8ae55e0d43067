/*
 * Holds an RSA key pair as GRSAModExpKey objects, where the private one may be a
 * GRSAPrivateCrtKey, and fills their byte buffers in genKeyPair. Generation runs through static
 * helpers that must be called in order. RSAprimes stores a JCA-generated CRT private key in the
 * static field generated. RSApublickey and RSAprivatekey or RSAprivateCRTkey then copy its values
 * into the buffers as a tag, a two-byte length and unsigned bytes. Finally extraChecks compares
 * the written modulus with it and clears it. Both keys are marked initialized only after that
 * check passes.
 */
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
        // 3 is the buffer offset of the exponent length in the default layout written below.
        // RSAprimes reads the length there and reads the exponent bytes starting two further on.
        short algorithm = 3;

        byte[] pubkeybuf = this.publicKey.getKeyBuffer();

        byte[] prikeybuf;
        if (!this.publicKey.exponent_Initialized()) {
            // No exponent set: use the default public exponent
            this.publicKey.clearKey();
            // Default layout: byte 2 is set to 7 and a length of 3 is stored at offsets 3 and 4.
            // The exponent bytes 5 to 7 are 1, whatever clearKey left at byte 6, and 1.
            pubkeybuf[2] = 7;
            GRSAModExpKey.SetShort(pubkeybuf, (short) 3, (short) 3);
            pubkeybuf[7] = 1;
            pubkeybuf[5] = 1;
        } else {
            // With an exponent already set, the offset that getOfs returns for 7 takes the place
            // of 3.
            algorithm = this.publicKey.getOfs((byte) 7);
        }

        RSAprimes(pubkeybuf, algorithm, this.publicKey.getSize());
        RSApublickey(pubkeybuf);
        prikeybuf = privateKey.getKeyBuffer();
        // A private key of type 5 receives the modulus and the private exponent; any other type
        // receives the five CRT values.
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
        // && binds tighter than ||, so this throws when the algorithm is neither 1 nor 2, or when
        // cryptoControl with selector 1 refuses the length.
        if (algorithm != 1 && algorithm != 2 || !FactoryCrypto.cryptoControl((byte) 1, keyLength, (short) algorithm)) {
            CryptoException.throwIt((short) 3);
        }

        this.publicKey = new GRSAModExpKey(keyLength, (byte) 4);
        // A GRSAPrivateCrtKey is assigned to this GRSAModExpKey field, so it must extend that
        // class.
        this.privateKey = algorithm == 1 ? new GRSAModExpKey(keyLength, (byte) 5) : new GRSAPrivateCrtKey(keyLength);
    }

    public KeyPair(PublicKey publicKey, PrivateKey privateKey) throws CryptoException {
        // Both sizes are checked against the public key's type.
        if (FactoryCrypto.cryptoControl((byte) 1, publicKey.getSize(), (short) publicKey.getType()) && FactoryCrypto.cryptoControl((byte) 1, privateKey.getSize(), (short) publicKey.getType())) {
            // Rejected with reason 1 unless the public key is a GRSAModExpKey, the private key is
            // one of the two RSA key classes, and both keys have the same size.
            if (!(publicKey instanceof GRSAModExpKey) || !(privateKey instanceof GRSAModExpKey) && !(privateKey instanceof GRSAPrivateCrtKey) || publicKey.getSize() != privateKey.getSize()) {
                CryptoException.throwIt((short) 1);
            }

            this.publicKey = (GRSAModExpKey) publicKey;
            this.privateKey = privateKey instanceof GRSAPrivateCrtKey ? (GRSAPrivateCrtKey) privateKey : (GRSAModExpKey) privateKey;
        } else {
            CryptoException.throwIt((short) 3);
        }
    }

    /** The key pair being generated, from RSAprimes to extraChecks. */
    private static java.security.interfaces.RSAPrivateCrtKey generated;

    /** Generates the primes for the public exponent whose length sits at keyBuffer[exponentOffset]. */
    static void RSAprimes(byte[] keyBuffer, short exponentOffset, short keySize) {
        short exponentLength = GRSAModExpKey.GetShort(keyBuffer, exponentOffset);
        java.math.BigInteger exponent = new java.math.BigInteger(1,
                java.util.Arrays.copyOfRange(keyBuffer, exponentOffset + 2, exponentOffset + 2 + exponentLength));
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(new java.security.spec.RSAKeyGenParameterSpec(keySize, exponent));
            // Only the private half is kept. As a CRT key it carries the modulus, the private
            // exponent and all the CRT values the writers need.
            generated = (java.security.interfaces.RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        } catch (java.security.GeneralSecurityException e) {
            // Any provider failure, such as a key size it refuses, becomes ILLEGAL_VALUE.
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    /** Writes the modulus after the public exponent. */
    static void RSApublickey(byte[] keyBuffer) {
        short exponentOffset = GRSAModExpKey.seek((short) GRSAModExpKey.PARAMETER_EXPONENT, keyBuffer);
        // The modulus entry starts right after the exponent bytes. If seek returns 3, as in the
        // default layout with 3 exponent bytes from offset 5, the modulus tag lands at 8, its
        // length at 9 and its bytes from 11.
        putParameter(keyBuffer, (short) (exponentOffset + 2 + GRSAModExpKey.GetShort(keyBuffer, exponentOffset)),
                GRSAModExpKey.PARAMETER_MODULUS, generated.getModulus(), 1);
    }

    /** Writes the modulus and the private exponent, each one modulus long. */
    static void RSAprivatekey(byte[] keyBuffer, short exponentOffset) {
        short offset = putParameter(keyBuffer, (short) 2, GRSAModExpKey.PARAMETER_MODULUS, generated.getModulus(), 1);
        putParameter(keyBuffer, offset, GRSAModExpKey.PARAMETER_EXPONENT, generated.getPrivateExponent(), 1);
    }

    /** Writes P, Q, DP1, DQ1 and PQ (Q^-1 mod P), each half a modulus long. */
    static void RSAprivateCRTkey(byte[] keyBuffer, short exponentOffset) {
        short offset = 2;
        offset = putParameter(keyBuffer, offset, GRSAPrivateCrtKey.PARAMETER_P, generated.getPrimeP(), 2);
        // For a 1024-bit modulus each entry takes 3 + 64 bytes. So P starts at 2, Q at 69, DP1 at
        // 136, DQ1 at 203 and PQ at 270, and the last entry ends before 337.
        offset = putParameter(keyBuffer, offset, GRSAPrivateCrtKey.PARAMETER_Q, generated.getPrimeQ(), 2);
        offset = putParameter(keyBuffer, offset, GRSAPrivateCrtKey.PARAMETER_DP1, generated.getPrimeExponentP(), 2);
        offset = putParameter(keyBuffer, offset, GRSAPrivateCrtKey.PARAMETER_DQ1, generated.getPrimeExponentQ(), 2);
        putParameter(keyBuffer, offset, GRSAPrivateCrtKey.PARAMETER_PQ, generated.getCrtCoefficient(), 2);
    }

    /** The generated modulus must be the one now in both keys; the generation state is then dropped. */
    static void extraChecks(byte[] publicKeyBuffer, byte[] privateKeyBuffer) {
        short modulusOffset = GRSAModExpKey.seek((short) GRSAModExpKey.PARAMETER_MODULUS, publicKeyBuffer);
        short length = GRSAModExpKey.GetShort(publicKeyBuffer, modulusOffset);
        java.math.BigInteger modulus = new java.math.BigInteger(1,
                java.util.Arrays.copyOfRange(publicKeyBuffer, modulusOffset + 2, modulusOffset + 2 + length));
        boolean consistent = modulus.equals(generated.getModulus());
        // Cleared before the possible throw, so a failed check still leaves no generation state
        // behind.
        generated = null;
        if (!consistent) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    private static short putParameter(byte[] keyBuffer, short offset, byte tag, java.math.BigInteger value, int divisor) {
        // The length is the modulus byte length divided by divisor: a 1024-bit modulus gives 128
        // bytes, or 64 for the CRT halves. Each entry is written as the tag, a two-byte length,
        // then the value, and the offset just after it is returned.
        short length = (short) ((generated.getModulus().bitLength() + 7) / 8 / divisor);
        keyBuffer[offset] = tag;
        GRSAModExpKey.SetShort(keyBuffer, (short) (offset + 1), length);
        GRSAModExpKey.SetUnsigned(value, keyBuffer, (short) (offset + 3), length);
        return (short) (offset + 3 + length);
    }

    public PrivateKey getPrivate() {
        return this.privateKey;
    }

    public PublicKey getPublic() {
        return this.publicKey;
    }
}
