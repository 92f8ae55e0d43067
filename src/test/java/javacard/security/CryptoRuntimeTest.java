/*
 * Tests the Java Card crypto runtime against the JCA. Each algorithm runs through Signature,
 * Cipher, KeyBuilder, KeyPair, MessageDigest or RandomData, and its output is compared with the
 * same operation in the JCA or round-tripped back to the input. Algorithms are chosen by raw byte
 * numbers, and the JCA transformation each is compared with shows the mode it stands for here. The
 * public hex, jca and tail helpers are also used by SecureChannelTest.
 */
package javacard.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltarix.javacardx.crypto.GAESKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javacardx.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoRuntimeTest {
    private static final byte[] K16 = hex("404142434445464748494A4B4C4D4E4F");
    /**
     * 24 bytes: three DES blocks, or one and a half AES blocks.
     */
    private static final byte[] DATA = hex("0011223344556677 8899AABBCCDDEEFF 0123456789ABCDEF");

    /**
     * Spaces are dropped and an even number of hex digits is expected. The "10" prefix keeps
     * leading zero bytes and a positive sign, and is then cut off. For example, "00FF" becomes
     * 0x1000FF, whose bytes {10, 00, FF} yield {00, FF}.
     */
    public static byte[] hex(String s) {
        s = s.replace(" ", "");
        return Arrays.copyOfRange(new BigInteger("10" + s, 16).toByteArray(), 1, 1 + s.length() / 2);
    }

    /**
     * The algorithm name is the text before the first slash. CBC gets a zero IV of 16 bytes for
     * AES and 8 for DES and DESede; mode 1 encrypts and 2 decrypts.
     */
    public static byte[] jca(String transformation, int mode, byte[] key, byte[] data) throws Exception {
        String algorithm = transformation.substring(0, transformation.indexOf('/'));
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key, algorithm);
        if (transformation.contains("CBC")) {
            c.init(mode, spec, new IvParameterSpec(new byte[algorithm.equals("AES") ? 16 : 8]));
        } else {
            c.init(mode, spec);
        }
        return c.doFinal(data);
    }

    /**
     * Returns the last length bytes; a length longer than the data throws.
     */
    public static byte[] tail(byte[] data, int length) {
        return Arrays.copyOfRange(data, data.length - length, data.length);
    }

    static DESKey desKey(byte[] value) {
        // The key length in bits comes from the byte count, so one helper builds both 8-byte and
        // 16-byte keys.
        DESKey key = (DESKey) KeyBuilder.buildKey((byte) 2, (short) (value.length * 8), false);
        key.setKey(value, (short) 0);
        return key;
    }

    @Test
    public void desAndRetailMacsMatchJca() throws Exception {
        // 13 bytes need padding; the expected value pads by hand to 16 with 0x80 at index 13.
        byte[] data = Arrays.copyOf(DATA, 13);
        byte[] padded = Arrays.copyOf(data, 16);
        padded[13] = (byte) 0x80;
        byte[] k8 = Arrays.copyOf(K16, 8);
        byte[] mac = new byte[8];

        // Algorithm 6 must equal the last block of single-DES CBC over the padded data.
        Signature des = Signature.getInstance((byte) 6, true);
        des.init(desKey(k8), Signature.MODE_SIGN);
        assertEquals(8, des.sign(data, (short) 0, (short) 13, mac, (short) 0));
        assertArrayEquals(tail(jca("DES/CBC/NoPadding", 1, k8, padded), 8), mac);

        // Algorithm 20 must equal the retail form: a DES chain with the first half, then
        // decryption with the second half and encryption with the first.
        Signature retail = Signature.getInstance((byte) 20, true);
        retail.init(desKey(K16), Signature.MODE_SIGN);
        retail.sign(data, (short) 0, (short) 13, mac, (short) 0);
        byte[] last = tail(jca("DES/CBC/NoPadding", 1, k8, padded), 8);
        byte[] expected = jca("DES/ECB/NoPadding", 1, k8,
                jca("DES/ECB/NoPadding", 2, Arrays.copyOfRange(K16, 8, 16), last));
        assertArrayEquals(expected, mac);

        // Re-initialised in verify mode with the same key. The MAC passes, and after one flipped
        // bit it fails.
        retail.init(desKey(K16), Signature.MODE_VERIFY);
        assertTrue(retail.verify(data, (short) 0, (short) 13, mac, (short) 0, (short) 8));
        mac[0] ^= 1;
        assertFalse(retail.verify(data, (short) 0, (short) 13, mac, (short) 0, (short) 8));
    }

    @Test
    public void desCiphersEncryptAndDecryptBack() throws Exception {
        for (byte[] key : new byte[][]{Arrays.copyOf(K16, 8), K16}) {
            // For K16, copyOf gives 24 bytes with zeros at 16 to 23, and the arraycopy fills them
            // with the first 8 key bytes, making K1K2K1. For an 8-byte key the arraycopy copies
            // the key onto itself.
            byte[] jcaKey = key.length == 8 ? key : Arrays.copyOf(K16, 24);
            System.arraycopy(key, 0, jcaKey, jcaKey.length - 8, 8);
            // Algorithm 1 is compared with CBC and algorithm 5 with ECB.
            for (byte algorithm : new byte[]{1, 5}) {
                String transformation = (key.length == 8 ? "DES" : "DESede") + (algorithm == 1 ? "/CBC" : "/ECB") + "/NoPadding";
                Cipher cipher = Cipher.getInstance(algorithm, false);
                byte[] out = new byte[DATA.length];
                cipher.init(desKey(key), Cipher.MODE_ENCRYPT);
                assertEquals(24, cipher.doFinal(DATA, (short) 0, (short) 24, out, (short) 0));
                assertArrayEquals(transformation, jca(transformation, 1, jcaKey, DATA), out);
                cipher.init(desKey(key), Cipher.MODE_DECRYPT);
                // Decrypts in place: the same buffer serves as input and output.
                cipher.doFinal(out, (short) 0, (short) 24, out, (short) 0);
                assertArrayEquals(transformation, DATA, out);
            }
        }
    }

    @Test
    public void aesMacAndCiphers() throws Exception {
        // Type 15 with 128 bits gives an AES key.
        GAESKey key = (GAESKey) KeyBuilder.buildKey((byte) 15, (short) 128, false);
        key.setKey(K16, (short) 0);
        // DATA zero-extended to 32 bytes, two AES blocks, so no padding is involved.
        byte[] data = Arrays.copyOf(DATA, 32);
        byte[] mac = new byte[16];
        // Algorithm 18 must equal the last 16-byte block of AES-CBC over the data.
        Signature signature = Signature.getInstance((byte) 18, false);
        signature.init(key, Signature.MODE_SIGN);
        assertEquals(16, signature.sign(data, (short) 0, (short) 32, mac, (short) 0));
        assertArrayEquals(tail(jca("AES/CBC/NoPadding", 1, K16, data), 16), mac);

        // Algorithm 13 is compared with AES CBC and 14 with ECB.
        for (byte algorithm : new byte[]{13, 14}) {
            Cipher cipher = Cipher.getInstance(algorithm, false);
            byte[] out = new byte[32];
            cipher.init(key, Cipher.MODE_ENCRYPT);
            cipher.doFinal(data, (short) 0, (short) 32, out, (short) 0);
            assertArrayEquals(jca(algorithm == 13 ? "AES/CBC/NoPadding" : "AES/ECB/NoPadding", 1, K16, data), out);
            cipher.init(key, Cipher.MODE_DECRYPT);
            cipher.doFinal(out, (short) 0, (short) 32, out, (short) 0);
            assertArrayEquals(data, out);
        }
    }

    @Test
    public void rsaSignaturesWithGeneratedKeyPairs() throws Exception {
        for (byte pairAlgorithm : new byte[]{KeyPair.ALG_RSA, KeyPair.ALG_RSA_CRT}) {
            // 512-bit keys, so every signature is 64 bytes.
            KeyPair pair = new KeyPair(pairAlgorithm, (short) 512);
            pair.genKeyPair();
            for (byte algorithm : new byte[]{9, 10, 11}) {
                byte[] sig = new byte[64];
                Signature signer = Signature.getInstance(algorithm, false);
                signer.init(pair.getPrivate(), Signature.MODE_SIGN);
                assertEquals(64, signer.sign(DATA, (short) 0, (short) 24, sig, (short) 0));
                Signature verifier = Signature.getInstance(algorithm, false);
                verifier.init(pair.getPublic(), Signature.MODE_VERIFY);
                assertTrue(verifier.verify(DATA, (short) 0, (short) 24, sig, (short) 0, (short) 64));
                // Re-initialised before each verify, and a 23-byte message must not match the
                // signature made over 24 bytes.
                verifier.init(pair.getPublic(), Signature.MODE_VERIFY);
                assertFalse(verifier.verify(DATA, (short) 0, (short) 23, sig, (short) 0, (short) 64));
                // Algorithm 10 signatures must also verify as SHA1withRSA in the JCA. The modulus
                // and exponent are built from the card key's bytes, trimmed to the lengths the
                // getters return and read as unsigned.
                if (algorithm == 10) {
                    RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
                    byte[] n = new byte[64];
                    byte[] e = new byte[64];
                    java.security.Signature jca = java.security.Signature.getInstance("SHA1withRSA");
                    jca.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                            new BigInteger(1, Arrays.copyOf(n, pub.getModulus(n, (short) 0))),
                            new BigInteger(1, Arrays.copyOf(e, pub.getExponent(e, (short) 0))))));
                    jca.update(DATA);
                    assertTrue(jca.verify(sig));
                }
            }
        }
    }

    @Test
    public void digestsAndRandomData() throws Exception {
        byte[] out = new byte[20];
        MessageDigest sha = MessageDigest.getInstance(MessageDigest.ALG_SHA, false);
        // SHA-1 gives 20 bytes.
        assertEquals(20, sha.doFinal(DATA, (short) 0, (short) 24, out, (short) 0));
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-1").digest(DATA), out);
        MessageDigest md5 = MessageDigest.getInstance(MessageDigest.ALG_MD5, false);
        // MD5 over 8 bytes, then the remaining 16 with the digest written at offset 2, must equal
        // the digest of all 24 bytes.
        md5.update(DATA, (short) 0, (short) 8);
        assertEquals(16, md5.doFinal(DATA, (short) 8, (short) 16, out, (short) 2));
        assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest(DATA), Arrays.copyOfRange(out, 2, 18));

        byte[] random = new byte[32];
        // Fills 28 bytes from offset 4. The first 4 bytes stay zero, and the check fails only if
        // all 28 random bytes come out zero.
        RandomData.getInstance(RandomData.ALG_SECURE_RANDOM).generateData(random, (short) 4, (short) 28);
        assertFalse(Arrays.equals(new byte[28], Arrays.copyOfRange(random, 4, 32)));
        assertArrayEquals(new byte[4], Arrays.copyOf(random, 4));
    }

    @Test
    public void unsupportedAlgorithmsAndUninitializedKeysAreRefused() {
        // Each call must throw a CryptoException with either reason. They are an unknown signature
        // number, an unknown cipher number, 100 bits as a DES key length, and a cipher initialised
        // with a key that was built but never given a value.
        for (Runnable call : new Runnable[]{
                () -> Signature.getInstance((byte) 12, false),
                () -> Cipher.getInstance((byte) 10, false),
                () -> KeyBuilder.buildKey((byte) 2, (short) 100, false),
                () -> Cipher.getInstance((byte) 5, false).init(KeyBuilder.buildKey((byte) 3, (short) 64, false), Cipher.MODE_ENCRYPT)}) {
            try {
                call.run();
                // fail() throws AssertionError, which this catch does not take, so a call that
                // does not throw fails the test.
                fail();
            } catch (CryptoException e) {
                assertTrue(e.getReason() == CryptoException.NO_SUCH_ALGORITHM || e.getReason() == CryptoException.UNINITIALIZED_KEY);
            }
        }
    }
}
