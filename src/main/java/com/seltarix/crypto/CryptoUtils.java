/*
 * Provides hex-string and byte-array helpers over the standard Java crypto APIs. These cover
 * SHA-1, MD5 and HMAC-SHA1 digests, DES and triple-DES in ECB or CBC mode with an all-zero IV, RSA
 * key generation and export, and RSA encryption, decryption, signing and verification, plus random
 * byte generation. Hex conversion goes through ByteUtil or the local lowercase toHex. All RSA
 * helpers except rsaCrypt build their keys through buildRsaKeySpec, which turns hex components
 * into a public, plain private or CRT private spec chosen by the KEY_SPEC constants. Most failures
 * are caught, printed and reported as a null or false result instead of being thrown.
 */
package com.seltarix.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.seltarix.util.ByteUtil;

public final class CryptoUtils {
    /**
     * Eight zero bytes, one DES block, used as the IV for every CBC call in desCrypt and
     * tripleDesEncrypt.
     */
    private static final byte[] ZERO_IV = new byte[8];
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    /**
     * Selectors passed to buildRsaKeySpec; rsaSign accepts only the two private variants.
     */
    private static final int KEY_SPEC_PUBLIC_KEY = 1;
    private static final int KEY_SPEC_PRIVATE_KEY = 2;
    private static final int KEY_SPEC_PRIVATE_KEY_CRT = 3;

    private static String sha1Hex(String in) {
        MessageDigest dig = null;
        try {
            dig = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms. The digest comes back as lowercase hex.
            dig.update(in.getBytes());
            return toHex(dig.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES Encrypt with a zero IV
     */
    private static String desEncryptZeroIv(String k_hexStr, String plain_hexStr) {
        DesEngine engine = new DesEngine();
        // The first argument to DesEngine.encrypt is a block of eight zero bytes, followed by the
        // decoded plaintext and key. The result is hex-encoded in lowercase.
        byte[] ret = engine.encrypt(ByteUtil.hexToBytes("0000000000000000"), ByteUtil.hexToBytes(plain_hexStr), ByteUtil.hexToBytes(k_hexStr));
        return toHex(ret);
    }

    /**
     * autoPadding true means pad and encrypt, false means decrypt the input as given. padModeCBC
     * is unboxed, so passing null throws NullPointerException.
     */
    private static String desCrypt(String keyHex, String orignalHexStr, boolean autoPadding, Boolean padModeCBC) {
        String algo = (padModeCBC) ? "DES/CBC/NoPadding" : "DES/ECB/NoPadding";
        int n_mode = Cipher.ENCRYPT_MODE;
        byte[] plainBYtes = null;
        if (autoPadding) {
            plainBYtes = new byte[orignalHexStr.length() / 2];
            System.arraycopy(ByteUtil.hexToBytes(orignalHexStr), 0, plainBYtes, 0, plainBYtes.length);
            n_mode = Cipher.ENCRYPT_MODE;

            // l is always 1 to 8, so a block that is already full still gains a whole padding
            // block. For example 5 bytes gives l = 3 and 8 bytes: the data, then 0x80, then two
            // zeros. 8 bytes gives 16, with 0x80 at index 8.
            int l = 8 - plainBYtes.length % 8;
            byte[] n = new byte[plainBYtes.length + l];
            System.arraycopy(plainBYtes, 0, n, 0, plainBYtes.length);

            int m = plainBYtes.length;
            n[m] = (byte) 0x80;
            plainBYtes = n;
            n_mode = Cipher.ENCRYPT_MODE;
        } else {
            // With NoPadding the decrypt input must already be a multiple of 8 bytes, otherwise
            // doFinal throws and the method returns null. Any 0x80 padding is left in the output.
            plainBYtes = ByteUtil.hexToBytes(orignalHexStr);
            n_mode = Cipher.DECRYPT_MODE;
        }

        byte[] cipherBytes = new byte[plainBYtes.length];
        SecretKeySpec key;

        IvParameterSpec ivSPec = new IvParameterSpec(ZERO_IV);
        try {
            Cipher cipher = Cipher.getInstance(algo);
            key = new SecretKeySpec(ByteUtil.hexToBytes(keyHex), algo);
            if (padModeCBC) {
                cipher.init(n_mode, key, ivSPec);
            } else {
                cipher.init(n_mode, key);
            }
            // doFinal writes into a buffer sized to the input, which suffices because NoPadding
            // output equals input length.
            int length = cipher.doFinal(plainBYtes, 0, plainBYtes.length, cipherBytes);
            // A zero-length result is reported as null, like a failure.
            if (length != 0) {
                return ByteUtil.bytesToHex(cipherBytes, length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String tripleDesEncrypt(String keyHex, String orgHex, boolean padFlag, boolean bDec, Boolean padModeCBC) {
        String algo;
        IvParameterSpec ivSPec = null;
        if (padModeCBC) {
            algo = "DESede/CBC/NoPadding";
            ivSPec = new IvParameterSpec(ZERO_IV);
        } else {
            algo = "DESede/ECB/NoPadding";
        }

        int dataLength = orgHex.length() / 2;
        // n runs 1 to 8, and n == 8 means the data is already block-aligned and gets no padding.
        // Otherwise it is zero-filled, so 10 bytes become 16 with six trailing zeros. The same
        // padding applies in decrypt mode.
        int n = 8 - dataLength % 8;
        byte[] tempPlainBytes = new byte[dataLength + (n == 8 ? 0 : n)];

        if (dataLength == 0) {
            // Empty input is replaced by a single block 0x80 followed by seven zeros.
            tempPlainBytes = ByteUtil.hexToBytes("8000000000000000");
        } else {
            System.arraycopy(ByteUtil.hexToBytes(orgHex), 0, tempPlainBytes, 0, dataLength);
        }

        byte[] result = new byte[tempPlainBytes.length];

        SecretKeySpec key;
        try {
            Cipher cipher = Cipher.getInstance(algo);
            key = new SecretKeySpec(ByteUtil.hexToBytes(keyHex), algo);
            if (padModeCBC) {
                // bDec alone picks the direction; the same zero IV is used for CBC encryption and
                // decryption.
                cipher.init(bDec ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key, ivSPec);
            } else {
                cipher.init(bDec ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key);
            }

            int encres = cipher.doFinal(tempPlainBytes, 0, tempPlainBytes.length, result);
            if (encres != 0) {
                // The hex covers only the bytes doFinal reports; zero output or any exception
                // gives null.
                return ByteUtil.bytesToHex(result, encres);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String rsaCrypt(String modHex, byte[] expBytes, Boolean bEnc) {
        //1、构造密钥
        byte[] data = new byte[3];
        // The bytes {1, 0, 1} form 0x010001, so every call uses public exponent 65537 with the
        // base-16 modulus modHex.
        data[0] = 1;
        data[2] = 1;
        BigInteger bigExp = new BigInteger(data);
        BigInteger bigMod = new BigInteger(modHex, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigMod, bigExp);

        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPublicKey pk = (RSAPublicKey) factory.generatePublic(keySpec);
            String encrptyMethod = "RSA/ECB/PKCS1Padding";
            Cipher cipher = Cipher.getInstance(encrptyMethod);
            // Both directions use the same public key built from modHex.
            if (bEnc) {
                cipher.init(Cipher.ENCRYPT_MODE, pk);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, pk);
            }
            //输入长度不能超过密码块大小
            int blockSize = (pk.getModulus().bitLength() + 7) / 8;

            // expBytes is the data to process, not an exponent. Data longer than the modulus byte
            // length, e.g. more than 256 bytes for a 2048-bit key, returns null before the cipher
            // runs. Any tighter limit from PKCS#1 padding surfaces as an exception from doFinal,
            // which also gives null.
            int inputLen = expBytes.length;
            if (inputLen > blockSize) {
                return null;
            }
            byte[] inputBytes = new byte[inputLen];
            System.arraycopy(expBytes, 0, inputBytes, 0, inputLen);
            //3、加密或解密
            byte[] outBytes = cipher.doFinal(inputBytes, 0, inputLen);
            if (outBytes != null && outBytes.length != 0) {
                return ByteUtil.bytesToHex(outBytes, outBytes.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bin) {
        if (bin == null) {
            return null;
        } else {
            StringBuilder buf = new StringBuilder(bin.length << 1);

            for (int i = 0; i < bin.length; ++i) {
                // Each byte is masked to 0..255 and written as lowercase hex, zero-padded to two
                // digits, so {0x0A, (byte) 0xFF} gives "0aff".
                String s = Integer.toString(bin[i] & 255, 16);
                if (s.length() == 1) {
                    s = "0" + s;
                }

                buf.append(s);
            }

            return buf.toString();
        }
    }

    /**
     * Unlike most helpers here, key and algorithm errors propagate to the caller. The 20-byte
     * HMAC-SHA1 result is returned as hex via ByteUtil.
     */
    private static String hmacSha1Hex(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data);
        return ByteUtil.bytesToHex(rawHmac, rawHmac.length);
    }

    private static String encryptToHex(byte[] x, byte[] y, byte[] z) {
        DesEngine e = new DesEngine();
        // The three arrays are passed straight through to DesEngine.encrypt in the order given.
        byte[] b = e.encrypt(x, y, z);
        return toHex(b);
    }

    /**
     * generate public/private keypair
     *
     * @param size bits of key
     */
    private static KeyPair generateRsaKeyPair(int size) {
        KeyPairGenerator kpg = null;

        try {
            // If the RSA generator is unavailable the method returns null. An unsupported size
            // makes initialize throw the unchecked InvalidParameterException, which is not caught.
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (kpg == null) {
            return null;
        }
        kpg.initialize(size);
        return kpg.generateKeyPair();
    }


    /**
     * @param nKeyKpe 3: crt private key, 1: public key, 2: private key.
     */
    private static KeySpec buildRsaKeySpec(int nKeyKpe, String modulus, String priExp,
                                           String privateP, String privateQ, String privateDP, String privateDQ,
                                           String privateQInv, String pubModulus, String pExp) {

        // Each branch checks the components it needs and returns null if any is null; an unknown
        // type also returns null. Hex parsing is not guarded, so malformed hex throws
        // NumberFormatException. The CRT and plain private branches read modulus, while the public
        // branch reads only pubModulus.
        KeySpec keySpec = null;
        if (nKeyKpe == KEY_SPEC_PRIVATE_KEY_CRT) {
            if (privateDP == null || privateDQ == null || priExp == null ||
                    modulus == null || privateP == null || privateQ == null ||
                    privateQInv == null) {
                return null;
            }
            if (pExp == null) {
                return null;
            }

            BigInteger pi = null;
            BigInteger qi = null;
            BigInteger dpi = null;
            BigInteger dqi = null;

            BigInteger inv = null;
            BigInteger exp = null;
            BigInteger moMod = null;
            BigInteger pExp0 = null;

            pi = new BigInteger(privateP, 16);
            qi = new BigInteger(privateQ, 16);
            dpi = new BigInteger(privateDP, 16);
            dqi = new BigInteger(privateDQ, 16);
            inv = new BigInteger(privateQInv, 16);
            exp = new BigInteger(priExp, 16);
            moMod = new BigInteger(modulus, 16);
            pExp0 = new BigInteger(pExp, 16);
            // RSAPrivateCrtKeySpec takes modulus, public exponent, private exponent, P, Q, DP, DQ
            // and the CRT coefficient in that order.
            keySpec = new RSAPrivateCrtKeySpec(moMod, pExp0, exp, pi, qi, dpi, dqi, inv);
        } else if (nKeyKpe == KEY_SPEC_PUBLIC_KEY) {
            if (pExp == null) {
                return null;
            }
            if (pubModulus == null) {
                return null;
            }
            BigInteger pe = null;
            BigInteger me = null;
            pe = new BigInteger(pExp, 16);
            me = new BigInteger(pubModulus, 16);
            keySpec = new RSAPublicKeySpec(me, pe);
        } else if (nKeyKpe == KEY_SPEC_PRIVATE_KEY) {
            if (modulus == null) {
                return null;
            }
            if (priExp == null) {
                return null;
            }
            BigInteger privateExponent = null;
            BigInteger modu = null;
            privateExponent = new BigInteger(priExp, 16);
            modu = new BigInteger(modulus, 16);
            keySpec = new RSAPrivateKeySpec(modu, privateExponent);
        }

        return keySpec;
    }

    /**
     * Fills the caller's map with lowercase hex strings under four fixed names, replacing any
     * earlier values. A key pair that is not RSA fails the casts with ClassCastException.
     */
    private static void exportRsaKeys(KeyPair keyPair, Map arrmyKeys) {
        RSAPrivateKey priPbc = (RSAPrivateKey) keyPair.getPrivate();
        RSAPublicKey pubPbk = (RSAPublicKey) keyPair.getPublic();

        BigInteger pubExponent = pubPbk.getPublicExponent();

        BigInteger pubModulus = pubPbk.getModulus();

        BigInteger priModulns = priPbc.getModulus();
        BigInteger priExpon = priPbc.getPrivateExponent();


        // BigInteger.toString(16) drops leading zeros, so values can have odd length; exponent
        // 65537 becomes "10001".
        arrmyKeys.put("RSA_Pub_Modulus", pubModulus.toString(16));
        arrmyKeys.put("RSA_Pub_Exponent", pubExponent.toString(16));

        arrmyKeys.put("RSA_Pri_Modulus", priModulns.toString(16));
        arrmyKeys.put("RSA_Pri_Exponent", priExpon.toString(16));


    }

    private static boolean rsaVerify(byte[] src, byte[] signData, String algorithm, String pubModulus, String pExp) {

        // The spec is null when pubModulus or pExp is null.
        RSAPublicKeySpec pkSpec = (RSAPublicKeySpec) buildRsaKeySpec(KEY_SPEC_PUBLIC_KEY, null, null, null, null, null, null, null, pubModulus, pExp);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PublicKey pubKey = null;

        try {
            pubKey = keyFactory.generatePublic(pkSpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        try {
            // algorithm is a JCA signature name such as "SHA1withRSA". An unknown name, an
            // unusable key or a signature error is printed and ends in false.
            Signature signature = Signature.getInstance(algorithm);

            signature.initVerify(pubKey);
            signature.update(src);
            // A signature that does not match returns false, the same as the error paths.
            return signature.verify(signData);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param bytes       data to sign
     * @param algorithm   signature algorithm
     * @param keySpec     3: crt private key, 2: private key
     * @param modulus     modulus
     * @param priExp      private exponent
     * @param privateDP   CRT exponent of P
     * @param privateDQ   CRT exponent of Q
     * @param privateP    prime P
     * @param privateQ    prime Q
     * @param privateQInv CRT coefficient
     * @param pubExponent public exponent
     * @return byte[] of signature result
     */
    private static byte[] rsaSign(byte[] bytes, String algorithm, int keySpec,
                                  String modulus, String priExp,
                                  String privateDP, String privateDQ, String privateP, String privateQ, String privateQInv, String pubExponent) {


        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        PrivateKey priKey = null;
        // Only types 2 and 3 are signed; any other type returns null before any key is built.
        if (keySpec == KEY_SPEC_PRIVATE_KEY_CRT) {
            // rsaSign lists DP and DQ before P and Q, so this call reorders them into
            // buildRsaKeySpec's P, Q, DP, DQ order.
            RSAPrivateCrtKeySpec pkSpec = (RSAPrivateCrtKeySpec) buildRsaKeySpec(keySpec, modulus, priExp, privateP, privateQ, privateDP, privateDQ,
                    privateQInv, null, pubExponent);
            try {
                priKey = keyFactory.generatePrivate(pkSpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        } else if (keySpec == KEY_SPEC_PRIVATE_KEY) {
            RSAPrivateKeySpec pkSpec = (RSAPrivateKeySpec) buildRsaKeySpec(keySpec, modulus, priExp, privateP, privateQ, privateDP, privateDQ,
                    privateQInv, null, pubExponent);
            try {
                priKey = keyFactory.generatePrivate(pkSpec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }

        Signature signature = null;
        try {
            // An unknown algorithm returns null at once; the other exceptions here are only
            // printed before sign is attempted.
            signature = Signature.getInstance(algorithm);

            signature.initSign(priKey);
            signature.update(bytes);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        try {
            // sign returns the raw signature bytes, and a SignatureException at this step yields
            // null.
            return signature.sign();
        } catch (SignatureException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static byte[] rsaDecrypt(byte[] src, String algorithm, String modulus, String priExp) {

        byte[] result = null;
        // Uses the plain modulus and private-exponent form. Any failure in key building or
        // decryption, such as bad padding, leaves result null.
        RSAPrivateKeySpec pkSpec = (RSAPrivateKeySpec) buildRsaKeySpec(KEY_SPEC_PRIVATE_KEY, modulus, priExp, null, null, null, null, null, null, null);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (keyFactory == null) {
            return null;
        }


        PrivateKey priKey = null;
        try {
            priKey = keyFactory.generatePrivate(pkSpec);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            result = cipher.doFinal(src);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * RSA decryption with a CRT private key
     */
    private static byte[] rsaDecryptCrt(byte[] bytes, String algorithm, String modulus,
                                        String privateExponent, String priExpP,
                                        String priExpQ, String privateP, String privateQ, String privateQInv, String pubExponent) {
        byte[] result = null;

        // All eight components are required, because the CRT spec also carries the public
        // exponent, and buildRsaKeySpec would give a null spec for any missing one.
        if ((modulus == null) || (privateExponent == null) ||
                (priExpP == null) || (priExpQ == null) ||
                (privateP == null) || (privateQ == null) ||
                (privateQInv == null) || (pubExponent == null)) {
            return null;
        }

        if (bytes == null) {
            return null;
        }
        // priExpP and priExpQ fill buildRsaKeySpec's DP and DQ positions; pubExponent becomes the
        // spec's public exponent.
        RSAPrivateCrtKeySpec pkSpec = (RSAPrivateCrtKeySpec) buildRsaKeySpec(KEY_SPEC_PRIVATE_KEY_CRT, modulus, privateExponent, privateP, privateQ, priExpP,
                priExpQ,
                privateQInv, null, pubExponent);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e3) {
            e3.printStackTrace();
        }
        if (keyFactory == null) {
            return null;
        }

        try {
            PrivateKey priKey = keyFactory.generatePrivate(pkSpec);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            result = cipher.doFinal(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return result;
    }

    /**
     * SHA-1 Hash of hex-encoded data
     *
     * @param M hex string
     * @return String
     */
    private static String sha1OfHex(String M) {
        MessageDigest dig = null;
        try {
            dig = MessageDigest.getInstance("SHA-1");
            // The input is first decoded from hex, unlike sha1Hex which hashes the string's own
            // bytes. For example "616263" hashes the three bytes of "abc".
            dig.update(ByteUtil.hexToBytes(M));
            return toHex(dig.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void exportRsaKeysCrt(KeyPair keyPair, Map arrmyKeys) {
        // The private key must be a CRT key, otherwise the cast throws ClassCastException.
        RSAPrivateCrtKey priPbc = (RSAPrivateCrtKey) keyPair.getPrivate();

        RSAPublicKey pubPbk = (RSAPublicKey) keyPair.getPublic();

        BigInteger pubModulus = pubPbk.getModulus();
        BigInteger pubExponent = pubPbk.getPublicExponent();

        // The same two public entries as exportRsaKeys; the private side adds the P, Q, DP, DQ and
        // QINV parts alongside modulus and exponent.
        arrmyKeys.put("RSA_Pub_Modulus", pubModulus.toString(16));
        arrmyKeys.put("RSA_Pub_Exponent", pubExponent.toString(16));

        BigInteger priModulns = priPbc.getModulus();
        BigInteger priExpon = priPbc.getPrivateExponent();
        BigInteger privateP = priPbc.getPrimeP();
        BigInteger privateQ = priPbc.getPrimeQ();
        BigInteger priExpP = priPbc.getPrimeExponentP();
        BigInteger priExpQ = priPbc.getPrimeExponentQ();
        BigInteger privateQInv = priPbc.getCrtCoefficient();
        arrmyKeys.put("RSA_Pri_Modulus", priModulns.toString(16));
        arrmyKeys.put("RSA_Pri_P", privateP.toString(16));
        arrmyKeys.put("RSA_Pri_Q", privateQ.toString(16));
        arrmyKeys.put("RSA_Pri_DP", priExpP.toString(16));
        arrmyKeys.put("RSA_Pri_DQ", priExpQ.toString(16));
        arrmyKeys.put("RSA_Pri_QINV", privateQInv.toString(16));
        arrmyKeys.put("RSA_Pri_Exponent", priExpon.toString(16));


    }

    private static byte[] secureRandomBytes(int byteNums) {
        SecureRandom randomBytes = null;
        try {
            // Requests the named SHA1PRNG algorithm rather than the platform default.
            randomBytes = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();

        }
        // A negative byteNums throws NegativeArraySizeException here.
        byte[] bytes = new byte[byteNums];
        randomBytes.nextBytes(bytes);

        return bytes;
    }

    /**
     * @param algorithm  RSA/ECB/PKCS1Padding,RSA/ECB/PKCS1Padding.etc
     * @return byte[] of encrytion result
     */
    private static byte[] rsaEncrypt(byte[] bytes, String algorithm, String pubModulus, String pubExponet) {
        byte[] result = null;
        // The spec is built from pubModulus and pubExponet only; either being null yields a null
        // spec.
        RSAPublicKeySpec pkSpec = (RSAPublicKeySpec) buildRsaKeySpec(KEY_SPEC_PUBLIC_KEY, null, null, null, null, null, null, null, pubModulus, pubExponet);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (keyFactory == null) {
            return null;
        }

        PublicKey pubKey = null;
        try {
            pubKey = keyFactory.generatePublic(pkSpec);
        } catch (InvalidKeySpecException e1) {
            e1.printStackTrace();
        }


        Cipher cipher = null;
        try {
            // algorithm is a full transformation such as "RSA/ECB/PKCS1Padding". Input too long
            // for the modulus and padding fails in doFinal and ends in null.
            cipher = Cipher.getInstance(algorithm);

            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            result = cipher.doFinal(bytes);
            return result;
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (NoSuchPaddingException ex1) {
            ex1.printStackTrace();
        } catch (InvalidKeyException ex2) {
            ex2.printStackTrace();
        } catch (IllegalBlockSizeException ex3) {
            ex3.printStackTrace();
        } catch (BadPaddingException ex4) {
            ex4.printStackTrace();
        }

        return null;
    }

    /**
     * MD5 Hash
     *
     * @return String
     */
    private static String md5Hex(String M) {
        MessageDigest dig;
        String digestHex = "";
        try {
            dig = MessageDigest.getInstance("MD5");
            // Hashes M's bytes in the platform default charset.
            byte[] digest = dig.digest(M.getBytes());
            for (int n = 0; n < digest.length; n++) {
                // Adding 256 maps a signed byte into 0..255, so -1 becomes 255, written "ff".
                // Single digits get a leading zero, giving 32 lowercase hex chars in total.
                int i = (digest[n] < 0 ? digest[n] + 256 : digest[n]);
                String eachHex = Integer.toHexString(i);
                if (eachHex.length() < 2) {
                    eachHex = "0" + eachHex;
                }
                digestHex += eachHex;
            }

            return digestHex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] randomBytes(int byteNums) {
        byte[] bytes = new byte[byteNums];
        for (int i = 0; i < byteNums; i++) {
            // Math.random() * 256 lies in [0, 256), and the cast keeps the low eight bits, so 128
            // to 255 are stored as negative bytes.
            bytes[i] = (byte) (Math.random() * 256);

        }
        return bytes;

    }

}
