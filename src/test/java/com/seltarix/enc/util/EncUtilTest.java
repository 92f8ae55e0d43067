/*
 * Checks the software crypto utilities against JCA computations, known digests and encrypt-decrypt
 * round trips: the AES, DES and 3DES utils, CipherUtil, MACUtil, the GP MAC generators,
 * DigestUtil, RSAUtil and HexBinary. The key-index variants read their keys from the key file, so
 * they are compared with the same clear keys used directly. jca and jcaCbc give one-call
 * references, and retailMac builds the ISO 9797-1 algorithm 3 MAC block by block.
 */
package com.seltarix.enc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Hash;
import com.seltarix.enc.util.enums.Padding;
import com.seltarix.enc.util.gp.GPMACGen3Des;
import com.seltarix.enc.util.gp.GPMACGenDes;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EncUtilTest {

    private static final byte[] DES_KEY = HexBinary.decode("0123456789ABCDEF");
    private static final byte[] DES3_KEY = HexBinary.decode("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] AES_KEY = HexBinary.decode("00112233445566778899AABBCCDDEEFF");
    private static final byte[] IV8 = HexBinary.decode("0102030405060708");
    private static final byte[] IV16 = HexBinary.decode("0102030405060708090A0B0C0D0E0F10");
    /**
     * The 16-byte message is one AES block or two DES blocks, so it passes unpadded through every
     * cipher.
     */
    private static final byte[] DATA = "sixteen byte msg".getBytes();

    private static byte[] jca(String transformation, String alg, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3 (retail MAC) over data already padded, computed with the JCA. */
    private static byte[] retailMac(byte[] key, byte[] padded) throws Exception {
        // The first 8 bytes of the double-length key are k1 and the next 8 are k2.
        byte[] k1 = java.util.Arrays.copyOf(key, 8);
        byte[] k2 = java.util.Arrays.copyOfRange(key, 8, 16);
        byte[] v = new byte[8];
        // This is a single-DES CBC-MAC under k1 with a zero IV: each 8-byte block is XORed into v
        // and encrypted. The padded length must be a multiple of 8, or the loop reads past the
        // end.
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) v[j] ^= padded[i + j];
            v = jca("DES/ECB/NoPadding", "DES", k1, v);
        }
        // The final output transform decrypts the last value with k2 and encrypts it again with
        // k1. For 24 padded bytes that is three DES rounds under k1, then D(k2), then E(k1).
        Cipher d = Cipher.getInstance("DES/ECB/NoPadding");
        d.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, "DES"));
        return jca("DES/ECB/NoPadding", "DES", k1, d.doFinal(v));
    }

    @Test
    public void symmetricCiphersRoundTripInEachModeAndPadding() throws Exception {
        assertArrayEquals(jca("AES/ECB/NoPadding", "AES", AES_KEY, DATA), AESUtil.encrypt(AES_KEY, DATA, FeedBack.ECB, Padding.NoPadding, null));
        // With null mode, padding and IV, DESUtil gives the same result as DES/ECB/NoPadding.
        assertArrayEquals(jca("DES/ECB/NoPadding", "DES", DES_KEY, DATA), DESUtil.encrypt(DES_KEY, DATA, null, null, null));
        byte[] odd = "odd length".getBytes();
        for (FeedBack fb : FeedBack.values()) {
            for (Padding p : Padding.values()) {
                // The unpadded runs use the 16-byte message, and the padded ones the 10-byte "odd
                // length", which isn't a block multiple.
                byte[] in = p == Padding.NoPadding ? DATA : odd;
                assertArrayEquals(in, AESUtil.decrypt(AES_KEY, AESUtil.encrypt(AES_KEY, in, fb, p, IV16), fb, p, IV16));
                assertArrayEquals(in, DESUtil.decrypt(DES_KEY, DESUtil.encrypt(DES_KEY, in, fb, p, IV8), fb, p, IV8));
                assertArrayEquals(in, DESedeUtil.decrypt(DES3_KEY, DESedeUtil.encrypt(DES3_KEY, in, fb, p, IV8), fb, p, IV8));
            }
        }
        // This CipherUtil overload takes the key and data as hex strings and returns hex.
        String hex = CipherUtil.cipher("0123456789ABCDEF", HexBinary.encode(DATA), Cipher.ENCRYPT_MODE, Arithmetic.DES, FeedBack.ECB, Padding.NoPadding, null);
        assertEquals(HexBinary.encode(jca("DES/ECB/NoPadding", "DES", DES_KEY, DATA)), hex);
    }

    @Test
    public void keyIndexesReadTheKeyFileAndConvertBetweenKeys() throws Exception {
        // Key index "1" in the key file holds DES_KEY.
        assertArrayEquals(DESUtil.encrypt(DES_KEY, DATA, null, null, null), DESUtil.encryptWithKeyIndex("1", DATA, null, null, null));
        byte[] byKey3 = AESUtil.encryptWithKeyIndex("3", DATA, FeedBack.CBC, Padding.NoPadding, IV16);
        // The conversion decrypts AES CBC under index 3 and re-encrypts as DES ECB under index 1,
        // as the decrypt on the next line proves.
        byte[] converted = ConvertEncryptUtil.convertEncryptWithKeyIndex(Arithmetic.AES, FeedBack.CBC, Padding.NoPadding, "3", IV16,
                Arithmetic.DES, FeedBack.ECB, Padding.NoPadding, "1", null, byKey3);
        assertArrayEquals(DATA, DESUtil.decryptWithKeyIndex("1", converted, FeedBack.ECB, Padding.NoPadding, null));
        // The encrypted and decrypted files sit beside the temporary source file, named with .enc
        // and .dec added.
        java.io.File src = java.io.File.createTempFile("plain", ".bin"), enc = new java.io.File(src + ".enc"), dec = new java.io.File(src + ".dec");
        java.nio.file.Files.write(src.toPath(), DATA);
        DESedeUtil.encryptFileWithKeyIndex("2", src.getPath(), enc.getPath(), FeedBack.CBC, Padding.PKCS5Padding, IV8);
        DESedeUtil.decryptFileWithKeyIndex("2", enc.getPath(), dec.getPath(), FeedBack.CBC, Padding.PKCS5Padding, IV8);
        assertArrayEquals(DATA, java.nio.file.Files.readAllBytes(dec.toPath()));
        try {
            // Asking for an index that isn't in the key file throws.
            ConfigUtil.getProperties("99");
            fail("unknown key index");
        } catch (Exception expected) {
        }
    }

    @Test
    public void wrongKeyLengthsAndBadDataAreRefused() {
        // The five cases are a 7-byte DES key, an 8-byte 3DES key, 5 bytes of data with no
        // padding, CBC with no IV, and AES CBC with an 8-byte IV.
        Object[][] cases = {
                {new byte[7], DATA, Arithmetic.DES, FeedBack.ECB, null},
                {new byte[8], DATA, Arithmetic.DESede, FeedBack.ECB, null},
                {DES_KEY, "short".getBytes(), Arithmetic.DES, FeedBack.ECB, null},
                {DES_KEY, DATA, Arithmetic.DES, FeedBack.CBC, null},
                {AES_KEY, DATA, Arithmetic.AES, FeedBack.CBC, IV8},
        };
        for (Object[] c : cases) {
            try {
                CipherUtil.cipher((byte[]) c[0], (byte[]) c[1], Cipher.ENCRYPT_MODE, (Arithmetic) c[2], (FeedBack) c[3], Padding.NoPadding, (byte[]) c[4]);
                fail("accepted " + java.util.Arrays.deepToString(c));
            } catch (Exception expected) {
            }
        }
        try {
            // A 16-byte key is refused by the single-DES UnionPay POS MAC.
            MACUtil.unionPayPOS(DES3_KEY, null, DATA);
            fail("16-byte key for a single-DES MAC");
        } catch (Exception expected) {
        }
    }

    @Test
    public void digestsMatchKnownValues() throws Exception {
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HexBinary.encode(DigestUtil.doDigest(Hash.SHA1, "abc".getBytes())));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HexBinary.encode(DigestUtil.doDigest(Hash.MD5, "abc".getBytes())));
        java.io.File f = java.io.File.createTempFile("digest", ".txt");
        java.nio.file.Files.write(f.toPath(), "abc".getBytes());
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HexBinary.encode(DigestUtil.doFileDigest(Hash.SHA1, f.getPath())));
    }

    @Test
    public void macsMatchTheJcaComputation() throws Exception {
        // ISO padding adds 80 and zeros up to a block boundary. Since the message is already 16
        // bytes, a whole block 80 00 .. 00 is added, giving 24 bytes.
        byte[] padded = HexBinary.decode(HexBinary.encode(DATA) + "8000000000000000");
        byte[] retail = retailMac(DES3_KEY, padded);
        // Both 3DES MACs take the unpadded message and must pad it themselves to match the retail
        // MAC.
        assertArrayEquals(retail, MACUtil.pbocMacCbc(DES3_KEY, null, DATA));
        assertArrayEquals(retail, new GPMACGen3Des().genMAC(DES3_KEY, DATA, null, false));
        // X9.9: single-DES CBC-MAC over zero-padded data
        assertArrayEquals(java.util.Arrays.copyOfRange(jcaCbc(DES_KEY, DATA), 8, 16), MACUtil.ansiX99(DES_KEY, null, DATA));
        // With a zero IV, the GP single-DES MAC is the last block (bytes 16 to 24) of a CBC over
        // the 24 padded bytes.
        assertArrayEquals(java.util.Arrays.copyOfRange(jcaCbc(DES_KEY, padded), 16, 24), new GPMACGenDes().genMAC(DES_KEY, DATA, new byte[8], false));
        // UnionPay POS: XOR of the blocks as hex text, DES of its first half, XOR its second half, DES: first 8 hex digits
        byte[] x = new byte[8];
        // XOR folds the 16 message bytes into 8, byte i going to position i mod 8.
        for (int i = 0; i < DATA.length; i++) x[i % 8] ^= DATA[i];
        // The 8 XOR bytes become 16 ASCII hex characters. The first 8 are encrypted and the last 8
        // are XORed in before the second encryption.
        byte[] text = HexBinary.encode(x).getBytes();
        byte[] a = jca("DES/ECB/NoPadding", "DES", DES_KEY, java.util.Arrays.copyOf(text, 8));
        for (int i = 0; i < 8; i++) a[i] ^= text[8 + i];
        String mac = HexBinary.encode(jca("DES/ECB/NoPadding", "DES", DES_KEY, a)).substring(0, 8);
        // unionPayPOS returns the 8 hex digits as character bytes, hence the String conversion.
        assertEquals(mac, new String(MACUtil.unionPayPOS(DES_KEY, null, DATA)));
    }

    /**
     * This is DES CBC with a zero IV and no padding, returning the whole ciphertext so callers can
     * take the last block as a CBC-MAC.
     */
    private static byte[] jcaCbc(byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    @Test
    public void rsaKeysSignVerifyAndEncrypt() throws Exception {
        List<byte[]> pair = KeyUtil.getRSAKeyPairByteArray(1024);
        // Element 0 of the key list is the public key and element 1 the private key.
        byte[] pub = pair.get(0), priv = pair.get(1);
        byte[] sig = RSAUtil.sign(priv, DATA, Hash.SHA1);
        assertTrue(RSAUtil.verify(pub, DATA, Hash.SHA1, sig));
        assertFalse(RSAUtil.verify(pub, "changed message!".getBytes(), Hash.SHA1, sig));
        assertArrayEquals(DATA, RSAUtil.decryptByPrivateKey(priv, RSAUtil.encryptByPublicKey(pub, DATA)));
        // Index "4" holds an RSA key pair, so private-key encryption by index must decrypt with
        // the public key by the same index.
        assertArrayEquals(DATA, RSAUtil.decryptByPublicKeyIndex("4", RSAUtil.encryptByPrivateKeyIndex("4", DATA)));
        assertTrue(RSAUtil.verifyWithKeyIndex("4", DATA, Hash.SHA1, RSAUtil.signWithKeyIndex("4", DATA, Hash.SHA1)));
    }

    @Test
    public void hexBinaryCodesAndRefusesBadHex() {
        assertEquals("00FF7F80", HexBinary.encode(HexBinary.decode("00ff7F80")));
        // "ABC" has an odd number of digits and "GG" holds non-hex digits; both must throw
        // IllegalArgumentException.
        for (String bad : new String[]{"ABC", "GG"}) {
            try {
                HexBinary.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** The GP 3DES MAC by key index, with the 16-byte development key at index 5 of encKey.properties. */
    @Test
    public void gp3DesMacByKeyIndex() throws Exception {
        byte[] padded = HexBinary.decode(HexBinary.encode(DATA) + "8000000000000000");
        // The expected MAC is the retail MAC of the ISO-padded message under the 16-byte key 40 41
        // .. 4F.
        assertArrayEquals(retailMac(HexBinary.decode("404142434445464748494A4B4C4D4E4F"), padded), MACUtil.gp3DesWithKeyIndex(DATA, "5", null, false));
    }
}
