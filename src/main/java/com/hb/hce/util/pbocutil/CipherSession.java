/*
 * Computes block-cipher MACs and keeps per-cipher state for a session built on JCE DES and
 * triple-DES ciphers. initCipher must run first: it sets the mode pair, saves a copy in
 * savedStates under a per-cipher name, allocates workBuffer and initializes the Cipher, passing
 * the key through adaptKey when the algorithms differ. computeMac then pads the input, XOR-chains
 * it block by block through workBuffer and processBlocks, and saveState snapshots the result.
 * restoreState and restoreAndCopyOut reload that snapshot, and computeMacAndCopy uses
 * restoreState's 4 or 8 as the number of bytes to copy out. encryptCipher, derivationCipher,
 * scp2MacCipher and cipherKey are static, so every instance shares them and the latest constructor
 * or initCipher call wins.
 */
package com.hb.hce.util.pbocutil;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.hb.hce.trade.ApduException;
import com.hb.hce.trade.TradeCipher;

/**
 * 加解密会话
 */
public class CipherSession {
    /**
     * Static and reassigned by every constructor call; the cipher checks below compare by
     * identity, so a Cipher taken before a later construction no longer matches.
     */
    public static Cipher encryptCipher;
    public static Cipher derivationCipher;
    public static String[] cipherNames = new String[]{"DES/ECB/NoPadding",
            "DES/CBC/NoPadding", "DESede/ECB/NoPadding",
            "DESede/CBC/NoPadding"};
    /**
     * Bit 16 of this value is set, which makes processBlocks treat inner blocks and the final
     * block differently for the ciphers that initCipher gives it to.
     */
    public static byte macVersion = (byte) 19;
    public static Cipher scp2MacCipher;
    public static byte padFlag;
    /**
     * Triple-DES key bytes built by adaptKey for processBlocks; static, so one instance's
     * initCipher overwrites them for all, and initCipher sets them to null when the key needs no
     * adapting.
     */
    protected static byte[] cipherKey;
    /**
     * Set to 16 at the start of each processBlocks call, which selects the 16 branch there.
     */
    protected static short blockLength;
    static byte[] paddedKey;
    private static byte[] zeroIv = new byte[8];
    /**
     * IV of eight zero bytes for the triple-DES cipher that processBlocks creates on the fly.
     */
    static IvParameterSpec zeroIvSpec = new IvParameterSpec(zeroIv);
    private static byte flagOne = (byte) 1;

    public Key masterKey;
    public Key sessionKey;
    public Key scp2Key;
    public Key derivationKey;
    /**
     * Mode pair set by initCipher and restoreState; bit 16 of mode[0] steers processBlocks, and
     * the parity of mode[1] sets the length restoreState returns.
     */
    public byte[] mode;
    /**
     * Byte 0 counts the bytes filled in the current block, bytes 1 to 8 hold that block, byte 9
     * holds the header value, and bytes 11 to 18 hold the chaining register; derivation setup
     * allocates only 11 bytes, so it has no register.
     */
    protected byte[] workBuffer;
    public byte[] cipherState;
    /**
     * Copies of the mode pair keyed by cipher role, written by initCipher and read back by
     * restoreState and restoreAndCopyOut.
     */
    public HashMap<String, byte[]> savedStates;
    private final byte paddingTag = (byte) 1;
    private final short headerLength = (short) 3;
    private final short dataOffset = (short) 4;
    private final short maxApduLength = (short) 33;
    private final short cipherFlagMask = (short) 240;
    private final short cipherFlagValue = (short) 224;
    private final short keyBlockSize = (short) 8;
    private final short blockSize = (short) 8;
    private final short macBlockSize = (short) 8;
    private final short bufferSize = (short) 32;
    private final short macIvLength = (short) 2;
    private final short flagOneLength = (short) 1;
    private final short maxKeyBytes = (short) 16;
    private final byte macMask = (byte) 8;
    private final short padBlockSize = (short) 252;
    private final short ivLength = (short) 2;
    private final byte scp2Length = (byte) -5;
    private final short scp2Tag = (short) 248;
    private final byte defaultFlag = (byte) 8;
    private final byte stateLength = (byte) 2;

    /**
     * Snapshot of workBuffer taken by saveState, shared by macCipher and TradeCipher.desCipher.
     */
    private byte[] macState;
    private Cipher macCipher;
    private ApduException error;

    /**
     * 创建会话
     */
    public CipherSession() {
        macState = null;
        cipherState = null;
        masterKey = new SecretKeySpec(new byte[24], "DESede");
        sessionKey = new SecretKeySpec(new byte[24], "DESede");
        scp2Key = new SecretKeySpec(new byte[24], "DESede");
        derivationKey = new SecretKeySpec(new byte[24], "DESede");
        mode = new byte[2];
        savedStates = new HashMap<>();
        // A missing algorithm or padding is swallowed, so the fields from the failing call onward
        // keep their previous value, which is null for macCipher.
        try {
            macCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            derivationCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            encryptCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            scp2MacCipher = Cipher.getInstance("DES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }
    }

    /**
     * 将工作缓冲区中已有的数据与新数据拼接后按 8 字节分组加密，结果写回 outData
     */
    @SuppressLint("TrulyRandom")
    private short processBlocks(Cipher kCipher, byte[] outData, short offset, short length, byte mode) {
        // The buffered bytes workBuffer[1..count] go in first, then the new data at index count;
        // both calls in computeMac set the count to 0 first, so only the new data is used.
        byte[] inData = new byte[264];
        blockLength = (short) 16;
        System.arraycopy(workBuffer, 1, (inData), 1, workBuffer[0]);
        System.arraycopy(outData, offset, (inData), workBuffer[0], length);
        short outLen = (short) (length + workBuffer[0]);
        // Each pass encrypts all outLen bytes from the start rather than one block; the 8-byte
        // calls from computeMac give 8 >> 3 = 1 pass.
        short numOfBlocks = (short) (outLen >> 3);
        while (numOfBlocks != (short) 0) {
            numOfBlocks--;
            byte xorFlag;
            // With bit 16 of mode[0] set, every block uses flag 1 except the last block of a final
            // call (mode 1), which uses 2; without it, all blocks use 0.
            if ((this.mode[0] & 16) != 0) {
                xorFlag = (numOfBlocks == (short) 0 && mode == (byte) 1) ? (byte) 2 : (byte) 1;
            } else {
                xorFlag = (byte) 0;
            }
            // cipherKey is truncated or zero-filled to 24 bytes for the DESede key built below.
            paddedKey = new byte[24];
            byte encryptor = (byte) blockLength;
            if (cipherKey != null) {
                if (cipherKey.length <= 24) {
                    System.arraycopy(cipherKey, 0, paddedKey, 0, cipherKey.length);
                } else {
                    System.arraycopy(cipherKey, 0, paddedKey, 0, paddedKey.length);
                }
            }
            byte[] pPlainText = new byte[outLen];
            switch (xorFlag) {
                // Flags 0 and 2 may switch to a triple-DES cipher, while flag 1 always uses
                // kCipher as initialized.
                case 0:
                case 2:
                    pPlainText = new byte[outLen];
                    System.arraycopy((inData), 0, pPlainText, 0, outLen);
                    if (encryptor == 8) {
                        try {
                            pPlainText = kCipher.doFinal(pPlainText);
                        } catch (Exception e) {
                            throw cipherError();
                        }
                    } else if (encryptor == 16) {
                        // When adaptKey left a key and kCipher is not triple-DES, the block is
                        // encrypted by a fresh DESede/CBC cipher under paddedKey with a zero IV;
                        // for example, a 16-byte key A|B adapted for a DES cipher gives kCipher
                        // DES(A) and this path A|B|A.
                        if (cipherKey != null && !(kCipher.getAlgorithm().contains("DESede"))) {
                            try {
                                SecretKeySpec spe = new SecretKeySpec(paddedKey, "DESede");
                                Cipher kCipher2 = Cipher.getInstance("DESede/CBC/NoPadding");
                                kCipher2.init(Cipher.ENCRYPT_MODE, spe, zeroIvSpec);
                                pPlainText = kCipher2.doFinal(pPlainText);
                            } catch (NoSuchAlgorithmException e) {
                                throw cipherError();
                            } catch (Exception e) {
                                throw cipherError();
                            }
                        } else {
                            try {
                                pPlainText = kCipher.doFinal(pPlainText);
                            } catch (Exception e) {
                                throw cipherError();
                            }
                        }
                    }
                    break;
                case 1:
                    pPlainText = new byte[outLen];
                    System.arraycopy((inData), 0, pPlainText, 0, outLen);
                    try {
                        pPlainText = kCipher.doFinal(pPlainText);
                    } catch (Exception e) {
                        throw cipherError();
                    }
                    break;
                default:
            }
            // The result overwrites the input in place, so computeMac reads the encrypted block
            // back from workBuffer[1..8].
            System.arraycopy(pPlainText, 0, outData, offset, outLen);
        }
        return outLen;
    }

    private ApduException cipherError() {
        ApduException e = new ApduException();
        e.setReason(e.invalidInit);
        return e;
    }

    /**
     * 将密钥转换为与加密算法匹配的密钥
     *
     * @param mode 加密算法
     * @param keys 原密钥
     * @return 转换后的密钥
     */
    public Key adaptKey(Cipher mode, Key keys) {
        // As a side effect, this fills the static cipherKey used by processBlocks and returns a
        // key sized for the cipher; any failure becomes an ApduException with reason invalidKey,
        // which is also kept in error.
        try {
            byte[] keysEncoding = keys.getEncoded();
            int cipherLen = keysEncoding.length;
            String algo = mode.getAlgorithm();
            String algoKey = keys.getAlgorithm();
            cipherKey = new byte[24];
            if (algo.contains("DESede")) {
                if (algoKey.equalsIgnoreCase("DESede")) {
                    switch (cipherLen) {
                        // A 16-byte key K1|K2 becomes K1|K2|K1.
                        case 16:
                            System.arraycopy(keysEncoding, 0, cipherKey, 0, cipherLen / 2);
                            System.arraycopy(keysEncoding, cipherLen / 2, cipherKey, cipherLen / 2, cipherLen / 2);
                            System.arraycopy(keysEncoding, 0, cipherKey, cipherLen, cipherLen / 2);
                            keys = new SecretKeySpec(cipherKey, keys.getAlgorithm());
                            break;
                        // An 8-byte key is spread to K|K|K in cipherKey, while the key returned
                        // stays the 8-byte one.
                        case 8:
                            System.arraycopy(keysEncoding, 0, cipherKey, 0, 8);
                            System.arraycopy(keysEncoding, 0, cipherKey, 8, 8);
                            System.arraycopy(keysEncoding, 0, cipherKey, 16, 8);
                            break;
                    }
                } else if (algoKey.equalsIgnoreCase("DES")) {
                    // A single-DES key used with a triple-DES cipher becomes K|K|K but keeps the
                    // DES algorithm name.
                    if (cipherLen == 8) {
                        System.arraycopy(keysEncoding, 0, cipherKey, 0, cipherLen);
                        System.arraycopy(keysEncoding, 0, cipherKey, 8, cipherLen);
                        System.arraycopy(keysEncoding, 0, cipherKey, 16, cipherLen);
                        keys = new SecretKeySpec(cipherKey, keys.getAlgorithm());
                    }
                }
            } else if (mode.getAlgorithm().contains("DES")) {
                // For a single-DES cipher, cipherKey takes a full 24-byte key or expands 16 bytes
                // to K1|K2|K1, and the cipher itself gets only the first 8 bytes as a DES key.
                if (cipherLen == cipherKey.length) {
                    System.arraycopy(keysEncoding, 0, cipherKey, 0, cipherLen);
                } else if (cipherLen == 16) {
                    System.arraycopy(keysEncoding, 0, cipherKey, 0, cipherLen);
                    System.arraycopy(keysEncoding, 0, cipherKey, 16, 8);
                }
                byte[] newKey = new byte[8];
                if (algo.contains("DESede")) {
                    System.arraycopy(keysEncoding, 0, newKey, 0, 8);
                    keys = new SecretKeySpec(newKey, "DESede");
                } else if (algo.contains("DES")) {
                    System.arraycopy(keysEncoding, 0, newKey, 0, 8);
                    keys = new SecretKeySpec(newKey, "DES");
                }
            }
            return keys;
        } catch (Exception e1) {
            error = new ApduException();
            error.setReason(error.invalidKey);
            throw error;
        }
    }

    /**
     * 存储状态
     *
     * @param macandcmac 加密算法
     * @param k          数据
     * @param availables 偏移量
     */
    public void saveState(Cipher macandcmac, byte[] k, short availables) {
        // Loads 8 bytes from k at the given offset into the register at 11..18, then snapshots all
        // of workBuffer for the matching cipher; any other cipher gets only the register update.
        ByteArrayUtil.copyBytes(k, availables, workBuffer, (short) 11, (short) 8);
        if (macandcmac == macCipher) {
            macState = new byte[workBuffer.length];
            System.arraycopy(workBuffer, 0, macState, 0, workBuffer.length);
        } else if (macandcmac == encryptCipher) {
            cipherState = new byte[workBuffer.length];
            System.arraycopy(workBuffer, 0, cipherState, 0, workBuffer.length);
        } else if (macandcmac == TradeCipher.desCipher) {
            macState = new byte[workBuffer.length];
            System.arraycopy(workBuffer, 0, macState, 0, workBuffer.length);
        }
    }

    /**
     * 恢复和复制出
     *
     * @param cipher 密码
     * @param k      输出缓冲区
     * @param offset 偏移量
     * @param length 长度
     */
    public void restoreAndCopyOut(Cipher cipher, byte[] k, short offset, short length) {
        // Needs an earlier saveState and initCipher for the same cipher, because it reads both the
        // snapshot and the savedStates entry directly; any other cipher copies from workBuffer as
        // it stands.
        byte[] s;
        if (cipher == macCipher) {
            System.arraycopy(macState, 0, workBuffer, 0, macState.length);
            s = savedStates.get("oMac");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == encryptCipher) {
            System.arraycopy(cipherState, 0, workBuffer, 0, cipherState.length);
            s = savedStates.get("oCipher");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == TradeCipher.desCipher) {
            System.arraycopy(macState, 0, workBuffer, 0, macState.length);
            s = savedStates.get("MACcalculate");
            System.arraycopy(s, 0, mode, 0, s.length);
        }
        // Copies out the register, which holds the last chained block, and then zeroes it.
        ByteArrayUtil.copyBytes(workBuffer, (short) 11, k, offset, length);
        clearMacRegister();
    }

    /**
     * 计算 MAC
     *
     * @param key    密钥
     * @param data   待计算的数据
     * @param offset 偏移量
     * @param length 长度
     * @param mode   模式
     * @return 处理的字节数
     */
    public short computeMac(Cipher key, byte[] data, short offset, short length, byte mode) {
        // Clears the block and the register so each call starts a new chain; it touches indexes up
        // to 18, so workBuffer must be one of the 19-byte layouts from initCipher.
        Arrays.fill(workBuffer, 1, 9, (byte) 0);
        Arrays.fill(workBuffer, 11, 19, (byte) 0);
        short macLength1 = (short) 0;
        if (key == null) {
            ApduException e = new ApduException();
            e.setReason(e.invalidInit);
            throw e;
        }
        byte[] inputBuffer = new byte[256];
        // Data is copied from index 0, not from offset, so offset indexes inputBuffer the same way
        // it indexed data; copyBytes stops at 256 bytes.
        ByteArrayUtil.copyBytes(data, (short) 0, inputBuffer, (short) 0, (short) data.length);
        // 追加 0x80 并补零至 8 字节对齐
        inputBuffer[offset + length] = (byte) 128;
        length = (short) (length + (short) 1);
        // For 13 bytes, the 0x80 marker makes 14, 14 % 8 = 6, and 2 zeros bring it to 16; a count
        // that is already a multiple of 8 gets no zeros.
        int finalBlockLength = length % macBlockSize;
        int paddingLength = macBlockSize - finalBlockLength;
        if (finalBlockLength != 0) {
            for (int i = 0; i < paddingLength; i++) {
                inputBuffer[offset + length + i] = (byte) 0;
            }
            length = (short) (length + paddingLength);
        }
        // Each pass fills an 8-byte block, XORs it with the register and, if input remains,
        // encrypts it and stores the result as the new register; doFinal resets the cipher to its
        // initialized state on every call, so chaining across blocks comes from this XOR.
        while (length > (short) 0) {
            byte filled = workBuffer[0];
            if (filled != (byte) 8) {
                short blockLength = (short) ((short) 8 - (short) filled);
                blockLength = blockLength > length ? length : blockLength;
                ByteArrayUtil.copyBytes(inputBuffer, offset, workBuffer, (short) (filled + (short) 1), blockLength);
                for (int i = 0; i < 8; i++) {
                    workBuffer[1 + i] = (byte) (workBuffer[1 + i] ^ workBuffer[11 + i]);
                }
                length -= blockLength;
                offset += blockLength;
                workBuffer[0] = (byte) (workBuffer[0] + blockLength);
            }
            // The last block stays unencrypted here so the final call below can use processBlocks'
            // final-block flag.
            if (length != 0) {
                workBuffer[0] = (byte) 0;
                short macLength = processBlocks(key, workBuffer, (short) 1, macBlockSize, (byte) 0);
                macLength1 += macLength;
                ByteArrayUtil.copyBytes(workBuffer, (short) 1, workBuffer, (short) 11, (short) 8);
                continue;
            }
            // Mode 0 clears mode[0], which drops the bit-16 handling, and still finishes the MAC
            // as mode 1.
            if (mode == (byte) 0) {
                this.mode[0] = (byte) 0;
                mode = (byte) 1;
            }
            break;
        }
        if (mode == (byte) 1) {
            // After padding, the fill count here is 8.
            short lengthAppend = workBuffer[0];
            workBuffer[0] = (byte) 0;
            short macLength = processBlocks(key, workBuffer, (short) 1, lengthAppend, (byte) 1);
            macLength1 += macLength;
        }

        // Moves the final encrypted block into the register and snapshots the buffer; for 13 input
        // bytes the result is 16, from two 8-byte calls.
        saveState(key, workBuffer, (short) 1);
        return macLength1;
    }

    /**
     * 计算 Mac 并且拷贝
     *
     * @param key     密钥
     * @param input   输入
     * @param offset  偏移量
     * @param length  长度
     * @param output  输出
     * @param offset1 输出偏移量
     * @return MAC 长度
     */
    public short computeMacAndCopy(Cipher key,
                                   byte[] input,
                                   short offset,
                                   short length,
                                   byte[] output,
                                   short offset1) {


        computeMac(key, input, offset, length, (byte) 1);
        // Copy length comes from mode[1]: 8 for macCipher (6) and TradeCipher.desCipher (20), 4
        // for encryptCipher (1).
        short size = restoreState(key);

        restoreAndCopyOut(key, output, offset1, size);

        return size;

    }

    /**
     * 清除 Mac 寄存器
     */
    public void clearMacRegister() {
        // Only the register at 11..18 is zeroed; the fill count and block bytes stay as they are.
        ByteArrayUtil.fillBytes(workBuffer, (short) 11, (short) 8, (byte) 0);
    }

    /**
     * 设置 Header
     *
     * @param key  key
     * @param mode mode
     */
    public void setHeader(Key key, int mode) {
        // Resetting the fill count starts an empty block; the header value is stored at index 9.
        workBuffer[0] = (byte) 0;
        workBuffer[9] = (byte) mode;

    }

    /**
     * 初始化
     *
     * @param mode  加密算法
     * @param mode2 操作模式
     * @param mode6 Header 值
     * @param key   密钥
     * @param spec  算法参数
     */
    public void initCipher(Cipher mode, int mode2, int mode6, Key key, AlgorithmParameterSpec spec) {
        // Chooses by identity among this class's ciphers and TradeCipher's; each one gets its mode
        // pair, a copy saved under its own name and a fresh workBuffer, which discards any MAC in
        // progress, while a cipher matching none keeps the previous buffer and mode.
        if (mode == derivationCipher || mode == TradeCipher.desedeCipher) {
            this.mode[1] = (byte) 5;
            this.mode[0] = (byte) 5;
            byte[] dataDerivation = new byte[2];
            System.arraycopy(this.mode, 0, dataDerivation, 0, this.mode.length);
            savedStates.put("oDerivation", dataDerivation);
            workBuffer = new byte[11];
            setHeader(key, mode6);
        } else if (mode == encryptCipher) {
            this.mode[1] = (byte) 1;
            this.mode[0] = (byte) 1;
            byte[] dataCipher = new byte[2];
            System.arraycopy(this.mode, 0, dataCipher, 0, this.mode.length);
            savedStates.put("oCipher", dataCipher);
            workBuffer = new byte[19];
            ByteArrayUtil.fillBytes(workBuffer, (short) 11, (short) 8, (byte) 0);
            setHeader(key, mode6);

        } else if (mode == macCipher) {
            this.mode[1] = (byte) 6;
            this.mode[0] = (byte) 3;
            byte[] dataMac = new byte[2];
            System.arraycopy(this.mode, 0, dataMac, 0, this.mode.length);
            savedStates.put("oMac", dataMac);
            workBuffer = new byte[19];
            ByteArrayUtil.fillBytes(workBuffer, (short) 11, (short) 8, (byte) 0);
            // The MAC ciphers ignore mode6 and always store header 2.
            setHeader(key, 2);

        } else if (mode == scp2MacCipher) {
            this.mode[1] = (byte) 20;
            this.mode[0] = macVersion;
            byte[] dataMac = new byte[2];
            System.arraycopy(this.mode, 0, dataMac, 0, this.mode.length);
            savedStates.put("oMac_scp2", dataMac);
            workBuffer = new byte[19];
            setHeader(key, 2);
        } else if (mode == TradeCipher.desCipher) {
            this.mode[1] = (byte) 20;
            this.mode[0] = macVersion;
            byte[] dataMac = new byte[2];
            System.arraycopy(this.mode, 0, dataMac, 0, this.mode.length);
            savedStates.put("MACcalculate", dataMac);
            workBuffer = new byte[19];
            setHeader(key, 2);

        }
        // A key matches when its algorithm equals the cipher's or is followed by a slash in it:
        // key DES fits DES/CBC/NoPadding, but key DESede does not, so that key is adapted.
        String algorithm = mode.getAlgorithm();
        if (!(algorithm.equals(key.getAlgorithm()) || algorithm.startsWith(key.getAlgorithm() + "/"))) {
            key = adaptKey(mode, key);
        } else {
            // a key that needs no adapting leaves no triple-DES key for processBlocks' last block
            cipherKey = null;
        }
        // Both init failures map to invalidInit, unlike adaptKey, which reports invalidKey.
        if (spec == null) {
            try {
                mode.init(mode2, key);
            } catch (InvalidKeyException e) {
                throw cipherError();
            }

        } else {
            try {
                mode.init(mode2, key, spec);
            } catch (InvalidKeyException e) {
                throw cipherError();
            } catch (InvalidAlgorithmParameterException e) {
                throw cipherError();
            }
        }

    }

    /**
     * 恢复状态
     *
     * @param cipher 加密算法
     * @return MAC 长度
     */
    public short restoreState(Cipher cipher) {
        byte[] s;
        // Reloads mode from the entry saved by initCipher; an unrecognized cipher leaves mode as
        // it is.
        if (cipher == derivationCipher) {
            s = savedStates.get("oDerivation");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == encryptCipher) {
            s = savedStates.get("oCipher");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == macCipher) {
            s = savedStates.get("oMac");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == scp2MacCipher) {
            s = savedStates.get("oMac_scp2");
            System.arraycopy(s, 0, mode, 0, s.length);
        } else if (cipher == TradeCipher.desCipher) {
            s = savedStates.get("MACcalculate");
            System.arraycopy(s, 0, mode, 0, s.length);

        }

        // Even mode[1] gives 8 >> 0 = 8, and odd gives 8 >> 1 = 4.
        short result = (short) (8 >> ((short) mode[1] % 2));

        return result;
    }
}
