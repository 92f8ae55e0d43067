package com.seltarix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seltarix.util.ByteUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilsTest {

    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    private static String jca(String transformation, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        SecretKeySpec key = new SecretKeySpec(ByteUtil.hexToBytes(KEY + KEY.substring(0, 16)), "DESede");
        if (transformation.contains("CBC")) {
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
        } else {
            c.init(Cipher.ENCRYPT_MODE, key);
        }
        return ByteUtil.bytesToHex(c.doFinal(data));
    }

    @Test
    public void tripleDesEncryptZeroPadsAndMatchesTheJca() throws Exception {
        byte[] padded = ByteUtil.hexToBytes("11223344556677889900000000000000");
        assertEquals(jca("DESede/ECB/NoPadding", padded), CryptoUtils.tripleDesEncrypt(KEY, "112233445566778899", false, false, false));
        assertEquals(jca("DESede/CBC/NoPadding", padded), CryptoUtils.tripleDesEncrypt(KEY, "112233445566778899", false, false, true));
        assertNull(CryptoUtils.tripleDesEncrypt("0123", "1122334455667788", false, false, false));
    }

    @Test
    public void byteUtilCodesHexNumbersAndStatusWords() {
        byte[] reply = ByteUtil.fromHex("3B 80 90 00");
        assertEquals("3b809000", ByteUtil.toHexString(reply));
        assertEquals("3B80", ByteUtil.toHex(reply, 2));
        assertEquals(0x9000, ByteUtil.readStatusWord(reply, 4));
        assertEquals("9000", ByteUtil.statusToString(ByteUtil.statusWord(reply, 4)));
        assertEquals("0105", ByteUtil.intToHex(261, 4));
        assertEquals("0501", ByteUtil.toHex(ByteUtil.intToBytes(261)));
        try {
            ByteUtil.hexToBytes("0G");
            org.junit.Assert.fail("bad hex");
        } catch (IllegalArgumentException expected) {
        }
    }
}
