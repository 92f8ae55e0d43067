/*
 * Runs each HSM facade (DES, 3DES, AES, file, hash, MAC, RSA, SM2 and key generation) and checks
 * it by round trips, by known digests, or against the JCA and MACUtil. A key is passed either as
 * an index into the HSM settings or as a key blob returned by KeyGeneratorHsmUtil. Both forms go
 * through the same encrypt and decrypt calls. The crypt helper picks the facade by number, so one
 * loop covers all three block ciphers. Tests share nothing but the temporary folder rule.
 */
package com.seltarix.enc.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.enc.util.MACUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HSM library through its facades, on the HSM stand-in. Index keys 1 (DES), 2 (2-key 3DES) and
 * 3 (AES-128) come from src/main/resources/encHsmTassConn.properties.
 */
public class HsmUtilTest {

    private static final byte[] DES_KEY = HexBinary.decode("0123456789ABCDEF");
    private static final byte[] IV8 = HexBinary.decode("0102030405060708");
    private static final byte[] IV16 = HexBinary.decode("0102030405060708090A0B0C0D0E0F10");
    /**
     * The 32-byte message is a multiple of both the 8-byte DES and the 16-byte AES block, so every
     * unpadded mode accepts it.
     */
    private static final byte[] DATA = "thirty-two bytes of plain text!!".getBytes();
    private static final AlgonrithMode ECB = AlgonrithMode.ECB;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** alg 0 DES, 1 3DES, 2 AES, with no factor, no session key and no padding. */
    private static byte[] crypt(int alg, boolean encrypt, AlgonrithMode mode, Object key, byte[] data) throws Exception {
        // AES takes a 16-byte IV and DES and 3DES an 8-byte one. The factor, session-key and
        // padding arguments are all passed as null.
        byte[] iv = alg == 2 ? IV16 : IV8;
        if (alg == 0) {
            return encrypt ? DesHsmUtil.encrypt(mode, key, null, null, null, null, data, iv) : DesHsmUtil.decrypt(mode, key, null, null, null, null, data, iv);
        }
        if (alg == 1) {
            return encrypt ? DesEdeHsmUtil.encrypt(mode, key, null, null, null, null, data, iv) : DesEdeHsmUtil.decrypt(mode, key, null, null, null, null, data, iv);
        }
        return encrypt ? AesHsmUtil.encrypt(mode, key, null, null, null, null, data, iv) : AesHsmUtil.decrypt(mode, key, null, null, null, null, data, iv);
    }

    @Test
    public void symmetricEncryptThenDecrypt() throws Exception {
        // Each row pairs the key index for one algorithm with a freshly generated blob, so the
        // inner loop runs the index path and the blob path in both ECB and CBC.
        Object[][] keys = {{1, KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.DES)},
                {2, KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.DES_EDE_3KEY)},
                {3, KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.AES_256)}};
        for (int alg = 0; alg < 3; alg++) {
            for (Object key : keys[alg]) {
                for (AlgonrithMode mode : new AlgonrithMode[]{ECB, AlgonrithMode.CBC}) {
                    byte[] encrypted = crypt(alg, true, mode, key, DATA);
                    // The ciphertext must differ from the plain text before the decrypt is checked
                    // to restore it.
                    assertFalse(Arrays.equals(DATA, encrypted));
                    assertArrayEquals(DATA, crypt(alg, false, mode, key, encrypted));
                }
            }
        }
    }

    @Test
    public void workKeyGeneratedThenDerived() throws Exception {
        byte[] work = KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.DES_EDE_2KEY);
        // A generated 2-key 3DES blob is 17 bytes, one more than the 16 key bytes.
        assertEquals(17, work.length);
        byte[] factor = "0123456789abcdef".getBytes();
        List<byte[]> derived = KeyGeneratorHsmUtil.deriveKey(work, KeyType.DEK, factor, 2, null);
        // Derivation is repeatable: the same work key, key type and factor give the same first
        // element.
        assertArrayEquals(derived.get(0), KeyGeneratorHsmUtil.deriveKey(work, KeyType.DEK, factor, 2, null).get(0));
        // The work key with the factor, the derived key, and the derived key unwrapped from under key 2 agree.
        byte[] withFactor = DesEdeHsmUtil.encrypt(ECB, work, factor, null, null, null, DATA, null);
        assertArrayEquals(withFactor, DesEdeHsmUtil.encrypt(ECB, derived.get(1), null, null, null, null, DATA, null));
        // The first element of the derive result decrypts under index key 2 to the clear 16-byte
        // derived key.
        byte[] clear = DesEdeHsmUtil.decrypt(ECB, 2, null, null, null, null, derived.get(0), null);
        // copyOf pads to 24 bytes with zeros, and the arraycopy then fills bytes 16 to 23 with the
        // first 8 bytes, giving K1 K2 K1 for the JCA.
        byte[] threeKey = Arrays.copyOf(clear, 24);
        System.arraycopy(clear, 0, threeKey, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(threeKey, "DESede"));
        assertArrayEquals(withFactor, cipher.doFinal(DATA));
    }

    @Test
    public void fileEncryptThenDecrypt() throws Exception {
        byte[] data = new byte[1500];
        new Random(4).nextBytes(data);
        // The decrypted file lies in an "out" directory that doesn't exist yet, so the test passes
        // only if decrypt creates it.
        File plain = folder.newFile("plain.bin"), encrypted = new File(folder.getRoot(), "enc.bin"), decrypted = new File(folder.getRoot(), "out/dec.bin");
        Files.write(plain.toPath(), data);
        byte[] key = KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.DES_EDE_3KEY);
        FileEncHsmUtil.encrypt(key, PaddingType.PKCS_5, plain.getPath(), encrypted.getPath());
        // 1500 bytes is 187 blocks of 8 plus 4 bytes, so PKCS#5 adds 4 bytes and the file grows to
        // 1504.
        assertEquals(1504, encrypted.length());
        FileEncHsmUtil.decrypt(key, PaddingType.PKCS_5, encrypted.getPath(), decrypted.getPath());
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    public void hashesOfKnownData() throws Exception {
        byte[] abc = "abc".getBytes();
        // The expected values are the standard SHA-1 and SHA-256 digests of "abc".
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HexBinary.encode(HashHsmUtil.genHash(HashType.SHA_1, abc)));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HexBinary.encode(HashHsmUtil.genHash(HashType.SHA_256, abc)));
        // SM3 with Z for the default user ID and the SM2 base point G as public key.
        byte[] g = HexBinary.decode("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0");
        assertEquals("E2631E76CF38546AA6CF0FBA91A4894FEC7FF65C7CDB9DA0246417FCB1867B95", HexBinary.encode(HashHsmUtil.genSM3Hash(null, abc, g)));
    }

    @Test
    public void macsEqualMacUtil() throws Exception {
        byte[] data = "twenty-one bytes data".getBytes();
        // Index key 1 holds DES_KEY, as indexKeysShipWithTheMainCode shows, so the MAC by index
        // must equal MACUtil's MAC with the clear key.
        assertArrayEquals(MACUtil.unionPayPOS(DES_KEY, IV8, data), MacHsmUtil.unionPayPOS(1, IV8, data));
        assertArrayEquals(MACUtil.ansiX99(DES_KEY, IV8, data), MacHsmUtil.ansiX99(1, null, IV8, data));
    }

    @Test
    public void rsaKeysSignVerifyEncryptDecrypt() throws Exception {
        // The list holds the modulus, the public exponent and the private-key blob. A 1024-bit
        // modulus is 128 bytes, and 65537 is 0x010001.
        List<byte[]> pair = KeyGeneratorHsmUtil.generateRsaKeyPair(1024, 65537);
        byte[] modulus = pair.get(0), exponent = pair.get(1), privateKey = pair.get(2);
        assertEquals(128, modulus.length);
        assertEquals("010001", HexBinary.encode(exponent));
        byte[] message = "message to sign".getBytes();
        byte[] signature = RsaHsmUtil.genRsaSignature(HashType.SHA_256, PaddingType.PKCS1_V1_5, message, privateKey);
        assertTrue(RsaHsmUtil.verifyRsaSignature(HashType.SHA_256, PaddingType.PKCS1_V1_5, message, signature, modulus, exponent));
        // Changing one letter of the message makes the verify fail.
        assertFalse(RsaHsmUtil.verifyRsaSignature(HashType.SHA_256, PaddingType.PKCS1_V1_5, "message to sigN".getBytes(), signature, modulus, exponent));
        byte[] encrypted = RsaHsmUtil.publicKeyEnc(PaddingType.PKCS1_V1_5, message, modulus, exponent);
        assertArrayEquals(message, RsaHsmUtil.privateKeyDec(PaddingType.PKCS1_V1_5, encrypted, privateKey));
        // Exported under key 2: p and q decrypt back and multiply to the modulus.
        List<byte[]> exported = KeyGeneratorHsmUtil.exportRsaKeyPair(1024, 65537, 2, null, null);
        BigInteger p = new BigInteger(1, DesEdeHsmUtil.decrypt(ECB, 2, null, null, null, null, exported.get(3), null));
        BigInteger q = new BigInteger(1, DesEdeHsmUtil.decrypt(ECB, 2, null, null, null, null, exported.get(4), null));
        assertEquals(new BigInteger(1, exported.get(0)), p.multiply(q));
    }

    @Test
    public void sm2SignVerifyEncryptDecrypt() throws Exception {
        List<byte[]> pair = KeyGeneratorHsmUtil.generateSM2Keypair();
        // In the SM2 pair, element 1 is the private key and element 2 the public key.
        byte[] publicKey = pair.get(2), privateKey = pair.get(1);
        byte[] userId = "user@example".getBytes(), message = "message to sign".getBytes();
        byte[] signature = Sm2HsmUtil.genSm2Signature(message, userId, publicKey, privateKey, 0);
        assertTrue(Sm2HsmUtil.verifySM2Signature(userId, message, signature, publicKey, 0));
        assertFalse(Sm2HsmUtil.verifySM2Signature(userId, "message to sigN".getBytes(), signature, publicKey, 0));
        assertArrayEquals(message, Sm2HsmUtil.privateKeyDec(Sm2HsmUtil.publicKeyEnc(message, publicKey), privateKey));
    }

    @Test
    public void errors() throws Exception {
        // An index with no configured key fails with this message.
        assertEquals("no symmetric key at index 99", assertThrows(Exception.class,
                () -> AesHsmUtil.encrypt(ECB, 99, null, null, null, null, new byte[16], null)).getMessage());
        byte[] aes = KeyGeneratorHsmUtil.symKeyGenerate(Algonrith.AES_128);
        // A generated AES-128 blob cut to its first 16 bytes is refused, with a message saying the
        // key length is wrong or the key wasn't made by the HSM.
        assertEquals("此密钥长度不正确或不是加密机生成密钥！", assertThrows(Exception.class,
                () -> AesHsmUtil.encrypt(ECB, Arrays.copyOf(aes, 16), null, null, null, null, new byte[16], null)).getMessage());
        // RSA encryption accepts only NOPADDING and PKCS1_V1_5 padding, so PKCS_5 is refused with
        // that message.
        assertEquals("填充规则只支持NOPADDING和PKCS1_V1_5", assertThrows(Exception.class,
                () -> RsaHsmUtil.publicKeyEnc(PaddingType.PKCS_5, DATA, 1)).getMessage());
    }

    /** The HSM settings with the index keys ship with the main code, and a call by key index uses them. */
    @Test
    public void indexKeysShipWithTheMainCode() throws Exception {
        // Resolving "." against the properties URL gives the location the file was loaded from.
        // Its matching HsmConnection's code-source location shows the file sits at the root of the
        // main classes.
        assertEquals(HsmConnection.class.getProtectionDomain().getCodeSource().getLocation().toString(),
                new java.net.URL(HsmConnection.class.getResource("/encHsmTassConn.properties"), ".").toString());
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
        // Plain JCA DES under DES_KEY matches encryption by index 1, so index key 1 is DES_KEY.
        assertArrayEquals(des.doFinal(DATA), crypt(0, true, ECB, 1, DATA));
    }
}
