/*
 * Checks AesCipher.decryptEcb128 against the JCA: one AES-128 ECB block decrypts back to the
 * plaintext, and an 8-byte key gives null instead of throwing.
 */
package com.selvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void decryptsAnAes128EcbBlockAndRefusesAWrongKey() throws Exception {
        // Both strings are 16 bytes: the AES-128 key size, and exactly one block, which NoPadding
        // requires.
        byte[] key = "0123456789abcdef".getBytes();
        byte[] plain = "sixteen byte msg".getBytes();
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertArrayEquals(plain, AesCipher.decryptEcb128(c.doFinal(plain), key));
        assertNull(AesCipher.decryptEcb128(plain, new byte[8]));
    }
}
