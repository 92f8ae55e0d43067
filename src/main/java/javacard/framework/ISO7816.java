/*
 * Header field offsets of a command APDU and the status words used in replies.
 */
package javacard.framework;

public interface ISO7816 {
    byte OFFSET_CLA = 0;
    byte OFFSET_INS = 1;
    byte OFFSET_P1 = 2;
    byte OFFSET_P2 = 3;
    byte OFFSET_LC = 4;
    byte OFFSET_CDATA = 5;

    /**
     * 0x9000 exceeds Short.MAX_VALUE, so the cast stores it as a negative short.
     */
    short SW_NO_ERROR = (short) 0x9000;
    short SW_WRONG_LENGTH = 0x6700;
    short SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
    short SW_CONDITIONS_NOT_SATISFIED = 0x6985;
    short SW_WRONG_DATA = 0x6A80;
    short SW_FILE_FULL = 0x6A84;
    short SW_INCORRECT_P1P2 = 0x6A86;
    short SW_INS_NOT_SUPPORTED = 0x6D00;
    short SW_CLA_NOT_SUPPORTED = 0x6E00;
}
