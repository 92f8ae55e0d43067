/*
 * Static DES and triple-DES helpers over the JCA Cipher API, in ECB or CBC mode without padding,
 * with CBC using an eight-byte all-zero IV. Each operation has a byte-array form and a String form
 * that hex-decodes its payload and key with HandleData.HexString2Bytes. The triple-DES methods ask
 * for the provider registered as "BC", while the DES methods use the default provider lookup. On
 * failure, the byte-array decrypt methods rethrow as RuntimeException; the other operations print
 * the stack trace and return null.
 */
package javacard.security;

import com.hb.hce.util.HandleData;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesAlgorthm {
    public static final String DES_ALGORITHM = "DES";
    public static final String DESede_ALGORITHM = "DESede";

    public static final String DES_ECB_NoPadding = "DES/ECB/NoPadding";
    public static final String DES_CBC_NoPadding = "DES/CBC/NoPadding";
    public static final String DESede_ECB_NoPadding = "DESede/ECB/NoPadding";
    public static final String DESede_CBC_NoPadding = "DESede/CBC/NoPadding";
    /**
     * Every CBC call uses this all-zero IV. Each method wraps it in a new IvParameterSpec, except
     * the hex form of encryptDES, which uses the shared zeroIv.
     */
    private static byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static IvParameterSpec zeroIv = new IvParameterSpec(iv);

    /**
     * Generates a random triple-DES key with 168 key bits, encoded as 24 bytes. It returns null
     * only when no DESede key generator is available.
     */
    public static javax.crypto.SecretKey getDesKey() {
        KeyGenerator keygen = null;
        try {
            keygen = KeyGenerator.getInstance(DESede_ALGORITHM);
            keygen.init(168);
            return keygen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a DESede key from raw bytes through SecretKeyFactory. DESedeKeySpec needs at least 24
     * bytes and uses only the first 24. A shorter array raises InvalidKeyException, which is
     * rethrown as IllegalArgumentException, while a missing algorithm or a rejected spec gives
     * null.
     */
    public static javax.crypto.SecretKey Desede(byte[] keybytes) {
        DESedeKeySpec dks = null;
        try {
            dks = new DESedeKeySpec(keybytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DESede_ALGORITHM);
            javax.crypto.SecretKey key3 = keyFactory.generateSecret(dks);
            return key3;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptDESede(byte[] payloadbytes, byte[] keybytes,
                                       String transformation) {
        if (transformation == null || "".equals(transformation))
            return null;
        Cipher cipher;
        byte[] cipherText = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec keyspec = new SecretKeySpec(keybytes, DESede_ALGORITHM);
            cipher = Cipher.getInstance(transformation, "BC");
            // A transformation other than the two DESede constants leaves the cipher
            // uninitialised. doFinal then throws IllegalStateException, which is caught, and the
            // method returns null.
            if (DESede_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            else if (DesAlgorthm.DESede_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
            // With NoPadding the payload must be a multiple of 8 bytes. A 16-byte payload gives 16
            // bytes of ciphertext, while 12 bytes throw IllegalBlockSizeException and give null.
            cipherText = cipher.doFinal(payloadbytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    public static byte[] encryptDESede(String payload, String key,
                                       String transformation) {
        Cipher cipher;
        byte[] cipherText = null;
        try {
            // Decoding sits inside the try, so anything HexString2Bytes throws is caught and
            // yields null.
            byte[] payloadbytes = HandleData.HexString2Bytes(payload);
            byte[] keybytes = HandleData.HexString2Bytes(key);
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec keyspec = new SecretKeySpec(keybytes, DESede_ALGORITHM);
            cipher = Cipher.getInstance(transformation, "BC");
            if (DESede_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            else if (DESede_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
            cipherText = cipher.doFinal(payloadbytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cipherText;
    }

    public static byte[] decryptDESede(byte[] encBytes, byte[] keybytes,
                                       String transformation) {
        byte[] byteMi = null;
        Cipher cipher;
        try {
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec key = new SecretKeySpec(keybytes, DESede_ALGORITHM);
            cipher = Cipher.getInstance(transformation, "BC");
            if (DESede_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key);
            else if (DESede_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byteMi = cipher.doFinal(encBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Here failures do not become null. A wrong ciphertext length, a bad key or an
            // unrecognised transformation reaches the caller as a RuntimeException wrapping the
            // cause.
            throw new RuntimeException(e);
        }
        return byteMi;
    }

    public static byte[] decryptDESede(String encBytes, String keybytes,
                                       String transformation) {
        // Decoding runs before the try, so anything HexString2Bytes throws reaches the caller,
        // while cipher failures return null.
        byte[] encBtyesbytes = HandleData.HexString2Bytes(encBytes);
        byte[] keybytesbytes = HandleData.HexString2Bytes(keybytes);
        byte[] byteMi = null;
        Cipher cipher;
        try {
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec key = new SecretKeySpec(keybytesbytes, DESede_ALGORITHM);
            cipher = Cipher.getInstance(transformation, "BC");
            if (DESede_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key);
            else if (DESede_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byteMi = cipher.doFinal(encBtyesbytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return byteMi;
    }


    public static byte[] encryptDES(byte[] payloadbytes, byte[] keybytes,
                                    String transformation) {
        Cipher cipher;
        byte[] cipherText = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            // DES keys are 8 bytes. SecretKeySpec does not check the length, so a key of the wrong
            // size fails at cipher.init and the method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(keybytes, DES_ALGORITHM);
            cipher = Cipher.getInstance(transformation);
            if (DES_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            else if (DES_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
            cipherText = cipher.doFinal(payloadbytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cipherText;

    }

    public static byte[] encryptDES(String payload, String key,
                                    String transformation) {

        Cipher cipher;
        byte[] cipherText = null;
        try {
            byte[] payloadbytes = HandleData.HexString2Bytes(payload);
            byte[] keybytes = HandleData.HexString2Bytes(key);
            SecretKeySpec keyspec = new SecretKeySpec(keybytes, DES_ALGORITHM);
            cipher = Cipher.getInstance(transformation);
            if (DES_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            else if (DES_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, zeroIv);
            cipherText = cipher.doFinal(payloadbytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cipherText;
    }

    public static byte[] decryptDES(byte[] encBytes, byte[] keybytes,
                                    String transformation) {
        byte[] byteMi = null;
        Cipher cipher;
        try {
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec key = new SecretKeySpec(keybytes, DES_ALGORITHM);
            cipher = Cipher.getInstance(transformation);
            if (DES_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key);
            else if (DES_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byteMi = cipher.doFinal(encBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // As with decryptDESede on byte arrays, every failure propagates as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
        return byteMi;
    }

    public static byte[] decryptDES(String encBytes, String keybytes,
                                    String transformation) {
        byte[] byteMi = null;
        Cipher cipher;
        try {
            // Decoding is inside the try here, so its failures return null, unlike in the String
            // form of decryptDESede.
            byte[] encBtyesbytes = HandleData.HexString2Bytes(encBytes);
            byte[] keybytesbytes = HandleData.HexString2Bytes(keybytes);
            IvParameterSpec iv = new IvParameterSpec(DesAlgorthm.iv);
            SecretKeySpec key = new SecretKeySpec(keybytesbytes, DES_ALGORITHM);
            cipher = Cipher.getInstance(transformation);
            if (DES_ECB_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key);
            else if (DES_CBC_NoPadding.equals(transformation))
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byteMi = cipher.doFinal(encBtyesbytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return byteMi;
    }

}
