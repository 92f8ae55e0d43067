package com.seltarix.icm.icmlib;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.seltarix.icm.icmlib.utils.PubUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * The campus card ("大卡") of the tests, answering the commands of assets/model.txt and its callers:
 * SELECT of its e-purse AID, GET BALANCE (805C000204), READ BINARY of file 15 (serial at 0A, state at
 * 1C), file 16 (state, holder type, GBK name, certificate number, type) and file 05 (control numbers, zero), READ RECORD of file 18,
 * UPDATE BINARY of files 15 and 16 (kept in {@link #written} until {@link #reset}).
 */
public class CampusCard {
    public static final String AID = "A0000003330101";
    public static String serial = "12345678";
    public static int balanceCents = 5000;
    public static int selects;
    /** Files as UPDATE BINARY left them (by short id byte 95/96). */
    public static final Map<Byte, byte[]> written = new HashMap<>();

    public static void reset() {
        written.clear();
        serial = "12345678";
    }

    static byte[] file15() {
        byte[] f = new byte[30];
        System.arraycopy(PubUtils.StrToHex(serial), 0, f, 10, 4);
        return f;
    }

    static byte[] file16() {
        byte[] f = new byte[55];
        f[1] = 1;
        byte[] name = "张伟".getBytes(Charset.forName("GBK"));
        System.arraycopy(name, 0, f, 2, name.length);
        byte[] cert = "110101199001010011".getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(cert, 0, f, 22, cert.length);
        f[54] = 1;
        return f;
    }

    /** Two records: a load of 50.00 and a purchase of 12.50 (amount, type 02/06, date and time). */
    static String record(int n) {
        return n == 1 ? "0001" + "000000" + "00001388" + "02" + "000000000001" + "20240315" + "103045"
                : n == 2 ? "0002" + "000000" + "000004E2" + "06" + "000000000001" + "20240316" + "120507" : null;
    }

    public static byte[] answer(byte[] apdu) {
        String c = PubUtils.HexTostr(apdu);
        if (c.startsWith("00A40400")) {
            selects++;
            return PubUtils.StrToHex(c.substring(10).equals(AID) ? "6F0A8408" + AID + "9000" : "6A82");
        }
        if (c.equals("805C000204")) {
            return PubUtils.StrToHex(PubUtils.PaddingHexintToString(balanceCents, 8) + "9000");
        }
        if ((c.startsWith("00B0") && c.length() == 10) || c.startsWith("00D6")) {
            byte[] file = written.containsKey(apdu[2]) ? written.get(apdu[2])
                    : apdu[2] == (byte) 0x95 ? file15() : apdu[2] == (byte) 0x96 ? file16() : apdu[2] == (byte) 0x85 ? new byte[32] : null;
            int off = apdu[3] & 0xFF, le = apdu[4] & 0xFF;
            if (file == null || off + le > file.length) {
                return PubUtils.StrToHex("6A82");
            }
            if (apdu[1] == (byte) 0xD6) {
                System.arraycopy(apdu, 5, file, off, le);
                written.put(apdu[2], file);
                return PubUtils.StrToHex("9000");
            }
            return PubUtils.StrToHex(PubUtils.HexTostr(Arrays.copyOfRange(file, off, off + le)) + "9000");
        }
        if (c.startsWith("00B2") && c.substring(6, 8).equals("C4")) {
            String r = record(apdu[2]);
            return PubUtils.StrToHex(r == null ? "6A83" : r + "9000");
        }
        return PubUtils.StrToHex("6D00");
    }

    /** A tapped card: a Tag with the IsoDep technology. */
    public static Tag tag() {
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3 /* ISO_DEP */}, new Bundle[] {new Bundle()}, 0L);
    }

    /** IsoDep of the tapped card: each command is answered by the card. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return answer(data);
        }
    }
}
