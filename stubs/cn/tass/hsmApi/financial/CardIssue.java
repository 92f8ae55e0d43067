/*
 * Performs every HSM operation in-process with JCA and Bouncy Castle, and keeps generated or
 * configured keys in a map keyed by index. Each operation is wrapped in run, so any failure
 * surfaces as TAException. The master key is drawn at random in each constructor, so wrapped keys
 * and private-key blobs from one instance cannot be unwrapped by another instance or after a
 * restart.
 */
package cn.tass.hsmApi.financial;

import cn.tass.exceptions.TAException;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HSM maker's client cn.tass.hsmApi.financial.CardIssue (a financial hardware
 * security module reached over TCP; no registry serves its SDK). It opens no connection: every
 * operation runs here in software, with JCA and Bouncy Castle (SM2/SM3).
 * <ul>
 * <li>Symmetric keys: a wrapped key is one algorithm code byte (D: DES, 2/3: 2-/3-key 3DES, A/B/C:
 * AES-128/192/256) and the key encrypted under this instance's random master key (LMK, 3DES ECB), so
 * it is the key length plus one. Private keys are PKCS#8 under the LMK; public keys are DER (RSA:
 * PKCS#1, SM2: X.509).</li>
 * <li>Keys by index: a generate call with a non-zero index holds its key there; the configuration
 * may load symmetric keys in clear, one entry "key.N=CODE:HEX" each. Configuration is the inline
 * form "{...;...}" or a file path (entries split at ';' or line ends); other entries are ignored.</li>
 * <li>A factor (16 bytes a level) or a session factor diversifies a key: each level encrypts (ECB)
 * the factor, repeated and complemented every other time, to the key's length.</li>
 * <li>Exported and derived keys are encrypted (ECB, zero padding) under the protection key, so that
 * dataDecrypt with that key recovers them.</li>
 * </ul>
 */
public class CardIssue {

    private static final Provider BC = new BouncyCastleProvider();
    private static final String CODES = "D23ABC";
    private static final int[] LENGTHS = {8, 16, 24, 16, 24, 32};
    private static final String[] MODES = {"ECB", "CBC", "CFB", "OFB"};
    private static final String[] HASHES = {null, "SHA-1", "MD5", null, null, "SHA-224", "SHA-256", "SHA-384", "SHA-512"};
    private static final int PKCS1_V1_5 = 100;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Object> keys = new HashMap<>();
    private final SecretKeySpec lmk;

    public CardIssue(String config) throws TAException {
        if (!config.startsWith("{")) {
            try {
                config = new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new TAException("cannot read configuration " + config);
            }
        }
        for (String entry : config.split("[;\r\n{}]")) {
            String[] kv = entry.trim().split("[=:]");
            if (kv[0].startsWith("key.") && kv.length == 3) {
                keys.put(Integer.valueOf(kv[0].substring(4)), concat(kv[1].getBytes(StandardCharsets.US_ASCII), Hex.decode(kv[2])));
            }
        }
        byte[] master = new byte[24];
        random.nextBytes(master);
        lmk = new SecretKeySpec(master, "DESede");
    }

    // ---- symmetric keys and data ----

    public List<byte[]> generateWorkKey(int alg, int keyType, int index) throws TAException {
        return run(() -> {
            int i = CODES.indexOf(alg);
            if (i < 0) throw new TAException("unknown key algorithm " + alg);
            byte[] key = new byte[LENGTHS[i] + 1];
            random.nextBytes(key);
            key[0] = (byte) alg;
            hold(index, key);
            return list(wrap(key));
        });
    }

    public byte[] dataEncrypt(int mode, int keyIndex, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> encrypt(symKey(keyIndex), mode, factor, sessType, sessFactor, pad, data, iv));
    }

    public byte[] dataEncrypt(int mode, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> encrypt(unwrap(key), mode, factor, sessType, sessFactor, pad, data, iv));
    }

    public byte[] dataDecrypt(int mode, int keyIndex, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> decrypt(symKey(keyIndex), mode, factor, sessType, sessFactor, pad, data, iv));
    }

    public byte[] dataDecrypt(int mode, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> decrypt(unwrap(key), mode, factor, sessType, sessFactor, pad, data, iv));
    }

    /** Algorithm 1 (ANSI X9.9): the last block of the CBC encryption of the padded data. */
    public byte[] calcDadaMAC(int alg, int keyIndex, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> mac(alg, symKey(keyIndex), factor, sessType, sessFactor, pad, data, iv));
    }

    public byte[] calcDadaMAC(int alg, byte[] key, int keyType, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws TAException {
        return run(() -> mac(alg, unwrap(key), factor, sessType, sessFactor, pad, data, iv));
    }

    /** Returns the derived key under the protection key, then under the LMK. */
    public List<byte[]> generalDeriveKey(int source, byte[] factor, int protect) throws TAException {
        return run(() -> derive(symKey(source), factor, symKey(protect)));
    }

    public List<byte[]> generalDeriveKey(int source, byte[] factor, byte[] protect, int protectType) throws TAException {
        return run(() -> derive(symKey(source), factor, unwrap(protect)));
    }

    public List<byte[]> generalDeriveKey(byte[] source, int sourceType, byte[] factor, int protect) throws TAException {
        return run(() -> derive(unwrap(source), factor, symKey(protect)));
    }

    public List<byte[]> generalDeriveKey(byte[] source, int sourceType, byte[] factor, byte[] protect, int protectType) throws TAException {
        return run(() -> derive(unwrap(source), factor, unwrap(protect)));
    }

    // ---- hash ----

    public byte[] genHash(int hashType, byte[] data) throws TAException {
        return run(() -> MessageDigest.getInstance(hashType == 20 ? "SM3" : HASHES[hashType], BC).digest(data));
    }

    /** SM3 of Z (from the user ID and the SM2 public key, whose last 64 bytes are X and Y) and the data. */
    public byte[] genHash(byte[] userId, byte[] data, byte[] publicKey) throws TAException {
        return run(() -> {
            X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
            SM3Digest digest = new SM3Digest();
            byte[] z = new byte[32];
            byte[][] parts = {{(byte) (userId.length >> 5), (byte) (userId.length << 3)}, userId,
                    p.getCurve().getA().getEncoded(), p.getCurve().getB().getEncoded(),
                    p.getG().getAffineXCoord().getEncoded(), p.getG().getAffineYCoord().getEncoded(),
                    Arrays.copyOfRange(publicKey, publicKey.length - 64, publicKey.length), null, data};
            for (byte[] part : parts) {
                if (part == null) {
                    digest.doFinal(z, 0);
                    part = z;
                }
                digest.update(part, 0, part.length);
            }
            digest.doFinal(z, 0);
            return z;
        });
    }

    // ---- RSA ----

    public List<byte[]> genRsaKeypair(int bits, int exponent, int index) throws TAException {
        return run(() -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(bits, BigInteger.valueOf(exponent)), random);
            return held(index, generator.generateKeyPair());
        });
    }

    /** [0] the public key, [1..6] d, p, q, dP, dQ, qInv under the protection key. */
    public List<byte[]> exportRsaKey(byte[] privateKey, int protect, byte[] factor) throws TAException {
        return run(() -> exportRsa(privateKey, symKey(protect), factor));
    }

    public List<byte[]> exportRsaKey(byte[] privateKey, byte[] protect, int protectType, byte[] factor) throws TAException {
        return run(() -> exportRsa(privateKey, unwrap(protect), factor));
    }

    public byte[] genRsaSignature(int hashType, int pad, byte[] data, int keyIndex) throws TAException {
        return run(() -> rsaSign(hashType, pad, data, keyPair(keyIndex, "RSA").getPrivate()));
    }

    public byte[] genRsaSignature(int hashType, int pad, byte[] data, byte[] privateKey) throws TAException {
        return run(() -> rsaSign(hashType, pad, data, unwrapPrivate(privateKey, "RSA")));
    }

    public boolean verifyRsaSignature(int hashType, int pad, byte[] data, int keyIndex, byte[] signature) throws TAException {
        return run(() -> rsaVerify(hashType, pad, data, keyPair(keyIndex, "RSA").getPublic(), signature));
    }

    public boolean verifyRsaSignature(int hashType, int pad, byte[] data, byte[] publicKey, byte[] signature) throws TAException {
        return run(() -> rsaVerify(hashType, pad, data, rsaPublic(publicKey), signature));
    }

    /** Padding 1: PKCS#1 v1.5, 0: none (the raw public-key operation). */
    public byte[] RsaPublicKeyEnc(int pad, byte[] data, int keyIndex) throws TAException {
        return run(() -> rsa(Cipher.ENCRYPT_MODE, pad, keyPair(keyIndex, "RSA").getPublic(), data));
    }

    public byte[] RsaPublicKeyEnc(int pad, byte[] data, byte[] publicKey) throws TAException {
        return run(() -> rsa(Cipher.ENCRYPT_MODE, pad, rsaPublic(publicKey), data));
    }

    public byte[] RsaPrivateKeyDec(int pad, byte[] privateKey, byte[] data) throws TAException {
        return run(() -> rsa(Cipher.DECRYPT_MODE, pad, unwrapPrivate(privateKey, "RSA"), data));
    }

    public byte[] RsaPrivateKeyDec(int pad, int keyIndex, byte[] data) throws TAException {
        return run(() -> rsa(Cipher.DECRYPT_MODE, pad, keyPair(keyIndex, "RSA").getPrivate(), data));
    }

    // ---- SM2 ----

    public List<byte[]> genSM2Keypair(int index) throws TAException {
        return run(() -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"), random);
            return held(index, generator.generateKeyPair());
        });
    }

    /** [0] the public key, [1] the private key d under the protection key. */
    public List<byte[]> exportSM2Key(byte[] publicKey, byte[] privateKey, int protect, byte[] factor) throws TAException {
        return run(() -> exportSm2(publicKey, privateKey, symKey(protect), factor));
    }

    public List<byte[]> exportSM2Key(byte[] publicKey, byte[] privateKey, byte[] protect, int protectType, byte[] factor) throws TAException {
        return run(() -> exportSm2(publicKey, privateKey, unwrap(protect), factor));
    }

    /** Format 0: r and s, 32 bytes each; 1: DER. */
    public byte[] genSM2Signature(byte[] userId, int format, byte[] data, int keyIndex) throws TAException {
        return run(() -> sm2Sign(userId, format, data, keyPair(keyIndex, "EC").getPrivate()));
    }

    public byte[] genSM2Signature(byte[] userId, int format, byte[] data, byte[] publicKey, byte[] privateKey) throws TAException {
        return run(() -> sm2Sign(userId, format, data, unwrapPrivate(privateKey, "EC")));
    }

    public boolean verifySM2Signature(byte[] userId, int format, byte[] data, int keyIndex, byte[] signature) throws TAException {
        return run(() -> sm2Verify(userId, format, data, keyPair(keyIndex, "EC").getPublic(), signature));
    }

    public boolean verifySM2Signature(byte[] userId, int format, byte[] data, byte[] signature, byte[] publicKey) throws TAException {
        return run(() -> sm2Verify(userId, format, data, sm2Public(publicKey), signature));
    }

    /** Ciphertext C1C3C2. */
    public byte[] SM2PublicKeyEnc(byte[] data, int keyIndex) throws TAException {
        return run(() -> sm2(true, keyPair(keyIndex, "EC").getPublic(), data));
    }

    public byte[] SM2PublicKeyEnc(byte[] data, byte[] publicKey) throws TAException {
        return run(() -> sm2(true, sm2Public(publicKey), data));
    }

    public byte[] SM2PrivateKeyDec(byte[] data, int keyIndex) throws TAException {
        return run(() -> sm2(false, keyPair(keyIndex, "EC").getPrivate(), data));
    }

    public byte[] SM2PrivateKeyDec(byte[] data, byte[] privateKey) throws TAException {
        return run(() -> sm2(false, unwrapPrivate(privateKey, "EC"), data));
    }

    // ---- work ----

    private interface Operation<T> {
        T call() throws Exception;
    }

    /** Every failure leaves as a TAException. */
    private static <T> T run(Operation<T> operation) throws TAException {
        try {
            return operation.call();
        } catch (TAException e) {
            throw e;
        } catch (Exception e) {
            throw new TAException(e.toString());
        }
    }

    private static List<byte[]> list(byte[]... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private void hold(int index, Object key) {
        if (index != 0) keys.put(index, key);
    }

    private List<byte[]> held(int index, KeyPair pair) throws Exception {
        hold(index, pair);
        PublicKey pub = pair.getPublic();
        byte[] encoded = pub instanceof java.security.interfaces.RSAPublicKey
                ? new RSAPublicKey(((java.security.interfaces.RSAPublicKey) pub).getModulus(), ((java.security.interfaces.RSAPublicKey) pub).getPublicExponent()).getEncoded()
                : pub.getEncoded();
        return list(encoded, underLmk(Cipher.ENCRYPT_MODE, "PKCS5Padding", pair.getPrivate().getEncoded()));
    }

    private byte[] underLmk(int opmode, String padding, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/" + padding);
        cipher.init(opmode, lmk);
        return cipher.doFinal(data);
    }

    /** A symmetric key here is its code byte and the clear key. */
    private byte[] symKey(int index) throws TAException {
        Object key = keys.get(index);
        if (!(key instanceof byte[])) throw new TAException("no symmetric key at index " + index);
        return (byte[]) key;
    }

    private KeyPair keyPair(int index, String alg) throws TAException {
        Object key = keys.get(index);
        if (!(key instanceof KeyPair) || !alg.equals(((KeyPair) key).getPublic().getAlgorithm())) {
            throw new TAException("no " + alg + " key pair at index " + index);
        }
        return (KeyPair) key;
    }

    private byte[] wrap(byte[] key) throws Exception {
        return concat(new byte[]{key[0]}, underLmk(Cipher.ENCRYPT_MODE, "NoPadding", Arrays.copyOfRange(key, 1, key.length)));
    }

    private byte[] unwrap(byte[] blob) throws Exception {
        return concat(new byte[]{blob[0]}, underLmk(Cipher.DECRYPT_MODE, "NoPadding", Arrays.copyOfRange(blob, 1, blob.length)));
    }

    private PrivateKey unwrapPrivate(byte[] blob, String alg) throws Exception {
        return KeyFactory.getInstance(alg, BC).generatePrivate(new PKCS8EncodedKeySpec(underLmk(Cipher.DECRYPT_MODE, "PKCS5Padding", blob)));
    }

    private static PublicKey rsaPublic(byte[] der) throws Exception {
        RSAPublicKey key = RSAPublicKey.getInstance(der);
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    private static PublicKey sm2Public(byte[] der) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(der));
    }

    private Cipher cipher(int opmode, byte[] key, int mode, byte[] iv) throws Exception {
        int i = CODES.indexOf(key[0]);
        if (i < 0 || key.length != LENGTHS[i] + 1) throw new TAException("not a symmetric key of this HSM");
        byte[] clear = Arrays.copyOfRange(key, 1, key.length);
        if (i == 1) clear = concat(clear, Arrays.copyOf(clear, 8));
        String alg = i == 0 ? "DES" : i < 3 ? "DESede" : "AES";
        Cipher cipher = Cipher.getInstance(alg + "/" + MODES[mode] + "/NoPadding");
        if (mode == 0) {
            cipher.init(opmode, new SecretKeySpec(clear, alg));
        } else {
            cipher.init(opmode, new SecretKeySpec(clear, alg), new IvParameterSpec(iv == null ? new byte[cipher.getBlockSize()] : iv));
        }
        return cipher;
    }

    private byte[] diversify(byte[] key, byte[] factor) throws Exception {
        for (int off = 0; factor != null && off < factor.length; off += 16) {
            byte[] level = Arrays.copyOfRange(factor, off, Math.min(off + 16, factor.length));
            byte[] input = new byte[key.length - 1];
            for (int j = 0; j < input.length; j++) {
                input[j] = (byte) (level[j % level.length] ^ (j / level.length % 2 == 0 ? 0 : 0xFF));
            }
            key = concat(new byte[]{key[0]}, cipher(Cipher.ENCRYPT_MODE, key, 0, null).doFinal(input));
        }
        return key;
    }

    private Cipher dataCipher(int opmode, byte[] key, int mode, byte[] factor, int sessType, byte[] sessFactor, byte[] iv) throws Exception {
        key = diversify(key, factor);
        if (sessType != 0) {
            if (sessFactor == null) throw new TAException("no session key factor");
            key = diversify(key, sessFactor);
        }
        return cipher(opmode, key, mode, iv);
    }

    private byte[] encrypt(byte[] key, int mode, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws Exception {
        Cipher cipher = dataCipher(Cipher.ENCRYPT_MODE, key, mode, factor, sessType, sessFactor, iv);
        return cipher.doFinal(pad(pad, data, cipher.getBlockSize()));
    }

    private byte[] decrypt(byte[] key, int mode, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws Exception {
        byte[] plain = dataCipher(Cipher.DECRYPT_MODE, key, mode, factor, sessType, sessFactor, iv).doFinal(data);
        int n = plain.length;
        if (pad == 1) {
            while (n > 0 && plain[--n] == 0) ;
        } else if ((pad == 3 || pad == 4) && n > 0) {
            n -= plain[n - 1] & 0xFF;
        }
        return Arrays.copyOf(plain, Math.max(n, 0));
    }

    /**
     * Padding codes: 1 ISO/IEC 9797-1 method 2 (80 00 ..), 2 method 1 (zeros to the block), 3 ANSI
     * X9.23, 4 PKCS#5, 5 none.
     */
    private static byte[] pad(int pad, byte[] data, int block) throws TAException {
        int n = block - data.length % block;
        switch (pad) {
            case 5:
                return data;
            case 2:
                return Arrays.copyOf(data, data.length + n % block);
            case 1:
            case 3:
            case 4:
                byte[] out = Arrays.copyOf(data, data.length + n);
                if (pad == 1) out[data.length] = (byte) 0x80;
                if (pad == 3) out[out.length - 1] = (byte) n;
                if (pad == 4) Arrays.fill(out, data.length, out.length, (byte) n);
                return out;
            default:
                throw new TAException("padding " + pad + " not supported");
        }
    }

    private byte[] mac(int alg, byte[] key, byte[] factor, int sessType, byte[] sessFactor, int pad, byte[] data, byte[] iv) throws Exception {
        if (alg != 1) throw new TAException("MAC algorithm " + alg + " not supported");
        byte[] out = encrypt(key, 1, factor, sessType, sessFactor, pad, data, iv);
        int block = CODES.indexOf(key[0]) < 3 ? 8 : 16;
        return Arrays.copyOfRange(out, out.length - block, out.length);
    }

    private byte[] protect(byte[] protect, byte[] factor, byte[] clear) throws Exception {
        return encrypt(protect, 0, factor, 0, null, 2, clear, null);
    }

    private List<byte[]> derive(byte[] source, byte[] factor, byte[] protect) throws Exception {
        byte[] key = diversify(source, factor);
        return list(protect(protect, null, Arrays.copyOfRange(key, 1, key.length)), wrap(key));
    }

    private List<byte[]> exportRsa(byte[] privateKey, byte[] protect, byte[] factor) throws Exception {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) unwrapPrivate(privateKey, "RSA");
        int n = (key.getModulus().bitLength() + 7) / 8;
        BigInteger[] parts = {key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(),
                key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient()};
        List<byte[]> out = list(new RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded());
        for (int i = 0; i < parts.length; i++) {
            out.add(protect(protect, factor, BigIntegers.asUnsignedByteArray(i == 0 ? n : (n + 1) / 2, parts[i])));
        }
        return out;
    }

    private List<byte[]> exportSm2(byte[] publicKey, byte[] privateKey, byte[] protect, byte[] factor) throws Exception {
        ECPrivateKey key = (ECPrivateKey) unwrapPrivate(privateKey, "EC");
        return list(publicKey, protect(protect, factor, BigIntegers.asUnsignedByteArray(32, key.getS())));
    }

    private static Signature rsaSignature(int hashType, int pad) throws Exception {
        if (pad != PKCS1_V1_5) throw new TAException("RSA signature padding " + pad + " not supported");
        return Signature.getInstance(HASHES[hashType].replace("-", "") + "withRSA", BC);
    }

    private byte[] rsaSign(int hashType, int pad, byte[] data, PrivateKey key) throws Exception {
        Signature signature = rsaSignature(hashType, pad);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static boolean rsaVerify(int hashType, int pad, byte[] data, PublicKey key, byte[] sig) throws Exception {
        Signature signature = rsaSignature(hashType, pad);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sig);
    }

    private static byte[] rsa(int opmode, int pad, java.security.Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(pad == 1 ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding");
        cipher.init(opmode, key);
        return cipher.doFinal(data);
    }

    private SM2Signer sm2Signer(int format) throws TAException {
        if (format != 0 && format != 1) throw new TAException("SM2 signature format " + format + " not supported");
        return new SM2Signer(format == 0 ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE);
    }

    private byte[] sm2Sign(byte[] userId, int format, byte[] data, PrivateKey key) throws Exception {
        SM2Signer signer = sm2Signer(format);
        signer.init(true, new ParametersWithID(new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(key), random), userId));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    private boolean sm2Verify(byte[] userId, int format, byte[] data, PublicKey key, byte[] sig) throws Exception {
        SM2Signer signer = sm2Signer(format);
        signer.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(key), userId));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sig);
    }

    private byte[] sm2(boolean encrypt, java.security.Key key, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(encrypt, encrypt ? new ParametersWithRandom(ECUtil.generatePublicKeyParameter((PublicKey) key), random)
                : ECUtil.generatePrivateKeyParameter((PrivateKey) key));
        return engine.processBlock(data, 0, data.length);
    }
}
