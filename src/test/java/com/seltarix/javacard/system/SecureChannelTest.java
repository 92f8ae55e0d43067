/*
 * Tests the card side of a secure channel and the card manager, both assembled by hand and fed raw
 * APDUs. Every expected cryptogram, MAC and encrypted key is computed separately with the JCA
 * helpers of CryptoRuntimeTest. install() rebuilds the static registry, CPLC, global PIN and a
 * three-key key set before each test, then selects the card manager. One test calls Session
 * directly: it opens the channel, rejects a wrong host cryptogram, unwraps a C-MAC command and
 * decrypts keys. The other sends every command through OPApplet.process and checks status words
 * and response bytes.
 */
package com.seltarix.javacard.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.OwnerPIN;
import javacard.security.CryptoRuntimeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card side of SCP02 (Session) and the card manager (OPApplet) driven APDU by APDU. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelTest {
    static final byte[] KEY = hex("404142434445464748494A4B4C4D4E4F");
    static final byte[] AID = hex("A000000003000000");
    static final byte[] HOST_CHALLENGE = hex("1122334455667788");
    /**
     * The card manager under test, built again for each test.
     */
    OPApplet cm;
    /**
     * Data bytes of the last response from send(); holds no status word.
     */
    byte[] response;

    static byte[] hex(String s) {
        return CryptoRuntimeTest.hex(s);
    }

    /**
     * Grows the result once per part and copies that part into the new tail; with no arguments it
     * returns an empty array.
     */
    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, all, all.length - part.length, part.length);
        }
        return all;
    }

    /**
     * Two-key triple DES for the JCA: the first 8 bytes are appended so a 16-byte key K1K2 becomes
     * the 24-byte K1K2K1. mode follows javax.crypto.Cipher: 1 encrypts, 2 decrypts. CBC runs with
     * a zero IV.
     */
    static byte[] des3(int mode, String feedback, byte[] key, byte[] data) throws Exception {
        return CryptoRuntimeTest.jca("DESede/" + feedback + "/NoPadding", mode, concat(key, Arrays.copyOf(key, 8)), data);
    }

    /**
     * Appends 0x80 and zeros up to the next multiple of 8, and always adds at least one byte. For
     * example, 13 bytes become 16 with 0x80 at index 13, and 8 bytes become 16.
     */
    static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    /** Full triple-DES CBC MAC (card and host cryptograms). */
    static byte[] fullMac(byte[] key, byte[] data) throws Exception {
        // The MAC is the last ciphertext block of triple-DES CBC over the padded data.
        return CryptoRuntimeTest.tail(des3(1, "CBC", key, pad(data)), 8);
    }

    /** Retail MAC with an ICV (C-MAC). */
    static byte[] retailMac(byte[] key, byte[] icv, byte[] data) throws Exception {
        // XORing the ICV into the first block gives the same result as using the ICV as the CBC
        // IV.
        byte[] padded = pad(data);
        for (int i = 0; i < 8; i++) {
            padded[i] ^= icv[i];
        }
        byte[] k1 = Arrays.copyOf(key, 8);
        // The chain runs single DES with the first key half; only the last block is kept.
        byte[] chain = CryptoRuntimeTest.tail(CryptoRuntimeTest.jca("DES/CBC/NoPadding", 1, k1, padded), 8);
        // The final block is decrypted with the second key half and encrypted again with the
        // first.
        return CryptoRuntimeTest.jca("DES/ECB/NoPadding", 1, k1,
                CryptoRuntimeTest.jca("DES/ECB/NoPadding", 2, Arrays.copyOfRange(key, 8, 16), chain));
    }

    /**
     * Derivation block: the 2-byte constant and the 2-byte sequence counter, zero-filled to 16
     * bytes and encrypted with the static key. The tests use 0182 for the cryptograms, 0101 for
     * C-MACs and 0181 for key and PIN encryption.
     */
    static byte[] sessionKey(byte[] key, String constant, byte[] counter) throws Exception {
        return des3(1, "CBC", key, Arrays.copyOf(concat(hex(constant), counter), 16));
    }

    /** Installs the card manager as the code implies: registry, CPLC, global PIN, a key set of three keys; then selects it. */
    @Before
    public void install() {
        // Byte i holds i, so copied slices are recognisable: the select answer is expected to
        // carry bytes 10 to 15.
        TLVCM.baCPLC = new byte[TLVCM.SIZE];
        for (int i = 0; i < TLVCM.SIZE; i++) {
            TLVCM.baCPLC[i] = (byte) i;
        }
        // The first three bytes are overwritten, so a GET DATA returns the whole array exactly as
        // filled here.
        System.arraycopy(hex("9F7F2A"), 0, TLVCM.baCPLC, 0, 3);
        // Java Card OwnerPIN with a try limit of 3 and a PIN of at most 8 bytes.
        GSystem.globalPIN = new OwnerPIN((byte) 3, (byte) 8);
        GSystem.setCardManagerState((byte) 1);
        RegistryMgr.oaRegistry = new Register[RegistryMgr.REGISTER_FIELD_NB];
        GSystem.oRegistry = new RegistryMgr();
        // The AID is stored with its length byte 8 in front.
        AppletReg reg = new AppletReg(concat(new byte[]{8}, AID), (short) 0, (Register) null);
        cm = new OPApplet();
        reg.oApplet = cm;
        // The card manager is registered as its own security domain.
        reg.oSD = cm;
        RegistryMgr.oaRegistry[RegistryMgr.CARD_MANAGER_INDEX] = reg;
        cm.oSDContext = cm.buildContext();
        cm.oChannel = cm.buildSession();
        cm.sTryCounter = OPApplet.TRY_COUNTER_INIT;
        cm.bSCP = Session.SCP_VALUE_02;
        // Instruction handlers that process() dispatches to.
        cm.oaINS = new GINS[]{new Select(), new GetData(), new InitUpdate(), new ExterAuth(), new PutKey(),
                new PutData(), new StoreData(), new SetStatus(), new PinChange()};
        cm.oTLVRoot = new TLVCM();
        cm.oKeyRoot = cm.keySetBuilder();
        cm.oKeyRoot.sID = 0x03FF;
        // All three keys hold KEY, so session keys can be derived from KEY whichever key the card
        // picks. A GET DATA then lists three entries.
        for (int i = 0; i < 3; i++) {
            CoreDES key = new CoreDES((short) 128);
            key.setKey(KEY, (short) 0);
            key.sAlgo = -128;
            cm.oKeyRoot.addElement(key);
        }
        OPApplet.oCMContext = new CMContext();
        // The registry entry must be current before select() runs.
        GSystem.setCurrentApplet(reg);
        cm.select();
    }

    /** The reader: sends one command; the status word is 9000 unless the applet throws one. */
    short send(String command) {
        return send(hex(command));
    }

    /**
     * Uses the single static APDU.apdu. Only an ISOException becomes the status word; any other
     * exception fails the test.
     */
    short send(byte[] command) {
        APDU apdu = APDU.apdu;
        apdu.setBuffer(command);
        short sw = (short) 0x9000;
        try {
            cm.process(apdu);
        } catch (ISOException e) {
            sw = e.getReason();
        }
        // The response is read from commandApdu at responseOff for responseLen bytes.
        response = Arrays.copyOfRange(apdu.commandApdu, apdu.responseOff, apdu.responseOff + apdu.responseLen);
        return sw;
    }

    /** INITIALIZE UPDATE through Session.processSecurity: checks the card cryptogram, returns the sequence counter. */
    byte[] initializeUpdate(byte[] staticKey) throws Exception {
        // The 8-byte host challenge plus one trailing byte.
        APDU.apdu.setBuffer(concat(hex("8050000008"), HOST_CHALLENGE, new byte[1]));
        // processSecurity returns the response length; the 28 bytes start at buffer offset 5.
        assertEquals(28, cm.oChannel.processSecurity(APDU.apdu));
        byte[] answer = Arrays.copyOfRange(APDU.apdu.getBuffer(), 5, 33);
        assertEquals(2, answer[11]);
        // Answer bytes 12 and 13 are the sequence counter, and 12 to 19 the card data returned
        // below. The card cryptogram at 20 to 27 is the MAC over the host challenge followed by
        // the card data.
        byte[] counter = Arrays.copyOfRange(answer, 12, 14);
        byte[] senc = sessionKey(staticKey, "0182", counter);
        assertArrayEquals(fullMac(senc, concat(HOST_CHALLENGE, Arrays.copyOfRange(answer, 12, 20))),
                Arrays.copyOfRange(answer, 20, 28));
        return Arrays.copyOfRange(answer, 12, 20);
    }

    /** EXTERNAL AUTHENTICATE with host cryptogram and C-MAC. */
    byte[] externalAuthenticate(byte[] cardData, byte level, boolean rightCryptogram) throws Exception {
        // The host cryptogram MACs the card data first and then the host challenge, the reverse of
        // the card cryptogram.
        byte[] counter = Arrays.copyOf(cardData, 2);
        byte[] hostCryptogram = fullMac(sessionKey(KEY, "0182", counter), concat(cardData, HOST_CHALLENGE));
        // A wrong cryptogram differs only in the lowest bit of its first byte.
        hostCryptogram[0] ^= rightCryptogram ? 0 : 1;
        // P1 carries the requested security level. Lc 0x10 covers the 8-byte cryptogram and the
        // 8-byte C-MAC appended next.
        byte[] command = concat(new byte[]{(byte) 0x84, (byte) 0x82, level, 0, 0x10}, hostCryptogram);
        // The C-MAC covers the 13 bytes of header and cryptogram, with an ICV of eight zero bytes.
        return concat(command, retailMac(sessionKey(KEY, "0101", counter), new byte[8], command));
    }

    @Test
    public void sessionOpensScp02ChannelUnwrapsAndDecryptsKeys() throws Exception {
        Session session = cm.oChannel;
        byte[] cardData = initializeUpdate(KEY);
        APDU.apdu.setBuffer(externalAuthenticate(cardData, (byte) 1, false));
        try {
            session.processSecurity(APDU.apdu);
            org.junit.Assert.fail();
        } catch (ISOException e) {
            // A rejected cryptogram gives 6300 and leaves the security level at 0, so the channel
            // must be opened again from INITIALIZE UPDATE.
            assertEquals(0x6300, e.getReason());
        }
        assertEquals(0, session.getSecurityLevel());

        cardData = initializeUpdate(KEY);
        byte[] authenticate = externalAuthenticate(cardData, (byte) 1, true);
        APDU.apdu.setBuffer(authenticate);
        assertEquals(1, session.processSecurity(APDU.apdu));
        // A requested level of 1 reads back as 0x81 once authenticated.
        assertEquals((byte) 0x81, session.getSecurityLevel());

        byte[] counter = Arrays.copyOf(cardData, 2);
        // Lc 0C counts the 4 data bytes plus the 8-byte C-MAC.
        byte[] command = hex("84DA0042 0C 11223344");
        // The ICV is the previous C-MAC, bytes 13 to 20 of the authenticate command.
        byte[] cmac = retailMac(sessionKey(KEY, "0101", counter), Arrays.copyOfRange(authenticate, 13, 21), command);
        APDU.apdu.setBuffer(concat(command, cmac));
        session.unwrap((byte) 1, APDU.apdu);
        // Unwrapping strips the MAC: the first byte drops from 84 to 80 and Lc from 0C to 04.
        assertArrayEquals(hex("80DA0042 04 11223344"), Arrays.copyOf(APDU.apdu.getBuffer(), 9));

        byte[] newKey = hex("00112233445566778899AABBCCDDEEFF");
        // The check value is the first 3 bytes of the new key encrypting 8 zero bytes in ECB.
        byte[] kcv = Arrays.copyOf(des3(1, "ECB", newKey, new byte[8]), 3);
        // Key block: two header bytes, the 16 encrypted key bytes, 03 and the 3-byte check value.
        byte[] keyData = concat(hex("8110"), des3(1, "ECB", sessionKey(KEY, "0181", counter), newKey), hex("03"), kcv);
        APDU.apdu.setBuffer(concat(hex("80D8000116"), keyData));
        // Offset 5 skips the command header. The clear key is written in place after the block's
        // two header bytes, at 7 to 22.
        assertTrue(session.decryptVerifyKey((byte) 1, APDU.apdu, (short) 5));
        assertArrayEquals(newKey, Arrays.copyOfRange(APDU.apdu.getBuffer(), 7, 23));
        // One flipped bit in the check value must make verification fail.
        keyData[keyData.length - 1] ^= 1;
        APDU.apdu.setBuffer(concat(hex("80D8000116"), keyData));
        assertFalse(session.decryptVerifyKey((byte) 1, APDU.apdu, (short) 5));
    }

    @Test
    public void cardManagerAnswersReaderCommands() throws Exception {
        assertEquals((short) 0x9000, send(concat(hex("00A4040008"), AID)));
        assertArrayEquals(concat(hex("6F198408"), AID, hex("A50D9F6E06")), Arrays.copyOf(response, 17));
        assertArrayEquals(Arrays.copyOfRange(TLVCM.baCPLC, 10, 16), Arrays.copyOfRange(response, 17, 23)); // APLC, from the CPLC
        assertArrayEquals(hex("9F6501FF"), CryptoRuntimeTest.tail(response, 4));
        // An AID that is not registered gives 6A82.
        assertEquals((short) 0x6A82, send("00A40400080102030405060708"));

        assertEquals((short) 0x9000, send("80CA9F7F00"));
        assertArrayEquals(TLVCM.baCPLC, response);
        assertEquals((short) 0x9000, send("80CA00E000"));
        assertArrayEquals(hex("E012 C00401FF8010 C00402FF8010 C00403FF8010"), response);
        assertEquals((short) 0x9000, send("80CA00C100"));
        assertArrayEquals(hex("C1020000"), response);

        // Writing data before authentication is refused with 6985; the same command passes later
        // once the channel is open.
        assertEquals((short) 0x6985, send("80DA00420411223344"));
        // Same as the INITIALIZE UPDATE that passes later, but with first byte 00 instead of 80;
        // refused with 6E00.
        assertEquals((short) 0x6E00, send(concat(hex("0050000008"), HOST_CHALLENGE)));
        assertEquals((short) 0x6D00, send("80AA000000"));

        assertEquals((short) 0x9000, send(concat(hex("8050000008"), HOST_CHALLENGE, new byte[1])));
        byte[] cardData = Arrays.copyOfRange(response, 12, 20);
        byte[] counter = Arrays.copyOf(cardData, 2);
        // Security level 0 is requested, so the commands after this one are sent without a MAC.
        assertEquals((short) 0x9000, send(externalAuthenticate(cardData, (byte) 0, true)));

        byte[] newKey = hex("00112233445566778899AABBCCDDEEFF");
        byte[] kcv = Arrays.copyOf(des3(1, "ECB", newKey, new byte[8]), 3);
        byte[] keyData = concat(hex("8010"), des3(1, "ECB", sessionKey(KEY, "0181", counter), newKey), hex("03"), kcv);
        // One command carries three identical key blocks; the answer is a leading byte followed by
        // the three check values.
        assertEquals((short) 0x9000, send(concat(hex("80D800814320"), keyData, keyData, keyData)));
        assertArrayEquals(concat(hex("20"), kcv, kcv, kcv), response);

        // Data stored by each 80E2 command is read back below by 80CA with the same tag.
        assertEquals((short) 0x9000, send("80E28000049F700107"));
        assertEquals((short) 0x9000, send("80CA9F7000"));
        assertArrayEquals(hex("9F700107"), response);
        assertEquals((short) 0x9000, send("80E280000D00CF0A0102030405060708090A"));
        assertEquals((short) 0x9000, send("80DA00420411223344"));
        assertEquals((short) 0x9000, send("80CA00CF00"));
        assertArrayEquals(hex("CF0A0102030405060708090A"), response);
        assertEquals((short) 0x9000, send("80CA004200"));
        assertArrayEquals(hex("420411223344"), response);

        assertEquals((short) 0x9000, send("80F00100 01 F7"));
        assertEquals((byte) 0xF7, visa.openplatform.OPSystem.getCardManagerState());
        // After the accepted state value, a different value is refused with 6A86.
        assertEquals((short) 0x6A86, send("80F00100 01 07"));

        byte[] pinBlock = hex("241234FFFFFFFFFF");
        // The PIN block itself serves as the single-DES key for its check value.
        byte[] pinKcv = Arrays.copyOf(CryptoRuntimeTest.jca("DES/ECB/NoPadding", 1, pinBlock, new byte[8]), 3);
        assertEquals((short) 0x9000, send(concat(hex("8024000308"),
                des3(1, "ECB", sessionKey(KEY, "0181", counter), pinBlock), hex("03"), pinKcv)));
        // The global PIN must now accept the clear PIN block.
        assertTrue(GSystem.globalPIN.check(pinBlock, (short) 0, (byte) 8));

        // A fresh INITIALIZE UPDATE whose card cryptogram verifies only with newKey shows that the
        // key set was replaced.
        initializeUpdate(newKey);
    }
}
