/*
 * Converts between hex text, byte and char arrays, and integer values, and does 32-bit unsigned
 * masking, rotation and byte swapping on longs. Each method is a standalone static function and no
 * state is shared. Most hex lookups search the uppercase alphabet "0123456789ABCDEF". Lowercase
 * letters are therefore accepted only where the code handles them explicitly: decodeHexChars, and
 * hexToBytesUpper and hexStringToLong, which uppercase first. Widths are fixed per method: four
 * big-endian bytes for ints, eight little-endian bytes in pack64Le and longToBytes.
 */
package com.seltarix.crypto;

public final class ByteCodec {
    /**
     * Lowercase letters and any non-hex character are not found, so they map to -1 cast to byte.
     */
    private static byte hexDigitValue(char ch) {
        // Index of ch in "0123456789ABCDEF", or -1 if not found.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * Decodes pairs of hex characters into byte values stored in out.
     */
    public static int decodeHexChars(char[] out, char[] in, int inLen) {
        // num walks the input two characters per output slot while i walks the output. An odd
        // inLen leaves the last input character unread. For example "1f" gives high nibble 1,
        // giving 0x10, then 'f' through the lowercase branch gives 15, so out[0] is 0x1F.
        int num = 0;
        for (int i = 0; i < inLen / 2; i++) {
            // High nibble
            if (in[num] >= '0' && in[num] <= '9') {
                // Any character that is neither a digit nor 'A'-'F' falls through to the lowercase
                // branch, so non-hex input still produces some value rather than failing.
                out[i] = (char) ((in[num] - '0') << 4);
            } else if (in[num] >= 'A' && in[num] <= 'F') {
                out[i] = (char) (((in[num] - 'A') + 10) << 4);
            } else {
                out[i] = (char) (((in[num] - 'a') + 10) << 4);
            }

            num++;

            // Low nibble
            if (in[num] >= '0' && in[num] <= '9') {
                out[i] |= (char) (in[num] - '0');
            } else if (in[num] >= 'A' && in[num] <= 'F') {
                out[i] |= (char) ((in[num] - 'A') + 10);
            } else {
                out[i] |= (char) ((in[num] - 'a') + 10);
            }

            num++;
        }
        // The count of decoded values, rounded down, so inLen 5 returns 2.
        return inLen / 2;
    }

    public static long toUnsigned32(long value) {
        // Keeps only the low 32 bits as a non-negative long, so -1 becomes 4294967295.
        return value & 0xFFFFFFFFL;
    }

    public static long leftRotate32(long value, int shift) {
        // Rotates the low 32 bits left
        long v = value & 0xFFFFFFFFL;
        // Masking first stops high bits from rotating back in. With value 0x80000001 and shift 1,
        // v<<1 is 0x100000002 and v>>>31 is 1. OR-ing and masking gives 0x00000003. Shift 0 or 32
        // returns v unchanged.
        return ((v << shift) | (v >>> (32 - shift))) & 0xFFFFFFFFL;
    }

    public static long pack64Le(byte[] b) {
        // b must hold at least eight bytes, and b[0] is the least significant. Each & 0xFF stops a
        // negative byte such as 0x80 from sign-extending and filling the higher bits.
        long l7 = (long) (b[7] & 0xFF);
        long l6 = (b[6] & 0xFF);
        long l5 = (b[5] & 0xFF);
        long l4 = (b[4] & 0xFF);
        long l3 = (b[3] & 0xFF);
        long l2 = (b[2] & 0xFF);
        long l1 = (b[1] & 0xFF);
        long l0 = (b[0] & 0xFF);
        return l0 | l1 << 8 | l2 << 16 | l3 << 24 | l4 << 32 | l5 << 40 | l6 << 48 | l7 << 56;
    }

    /**
     * Formats i in radix 10 or 16, left-padded with '0' to exactly len characters, or returns null
     * when the digits exceed len. Any other radix starts from an empty string and yields len
     * zeros. For example 255, len 4, radix 16 gives "00ff". A negative value in radix 16 always
     * takes 16 digits.
     */
    private static String long64ToFixedHex(long i, int len, int radix) {
        String tempStr = "";
        if (radix == 10) {
            tempStr = Long.toString(i);
        } else if (radix == 16) {
            tempStr = Long.toHexString(i);
        }
        int tempLen = tempStr.length();
        if (tempLen > len) {
            return null;
        }
        while (tempLen < len) {
            tempStr = "0" + tempStr;
            tempLen = tempStr.length();
        }
        return tempStr;
    }

    public static void copyChars(char des[], int desOffSet, char src[], int srcOffSet, int len) {
        // Both ranges are checked before anything is written, so an out-of-range call throws
        // without a partial copy.
        if (des.length < desOffSet + len || src.length < srcOffSet + len) {
            throw new IndexOutOfBoundsException("Out Of Bounds");
        } else {
            for (int ii = 0; ii < len; ii++) {
                des[desOffSet + ii] = src[srcOffSet + ii];
            }
        }
    }

    /**
     * Writes the decimal digits of i right-aligned into desc[0..len), zero-filling on the left.
     * For example 42 with len 5 gives "00042". If the digits are longer than len, the leading ones
     * are dropped: 12345 with len 3 gives "345".
     */
    private static void arrLongToCharByLen(char desc[], long i, int len) {
        String str1 = String.valueOf(i);
        for (int ii = len - 1; ii >= 0; ii--) {
            if (ii < len - str1.length()) {
                desc[ii] = '0';
            } else {
                desc[ii] = str1.charAt(str1.length() + ii - len);
            }
        }

    }

    /**
     * Convert an int to 4 big-endian bytes
     */
    private static byte[] intToBytes(int a) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // For i = 0 the shift is 24, so b[0] is the most significant byte; 0x01020304 becomes
            // {1, 2, 3, 4}.
            b[i] = (byte) (a >>> ((b.length - 1 - i) << 3));
        }
        return b;
    }

    /**
     * convert hex string (big-endian) to bytes
     */
    private static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character. Only uppercase digits are found by
        // hexDigitValue.
        int len = hex.length() / 2;
        byte[] result = new byte[len];

        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i << 1; // 2 * i
            result[i] = (byte) ((hexDigitValue(achar[pos]) << 4) | hexDigitValue(achar[pos + 1]));
        }
        return result;
    }

    /**
     * convert 1 hex char to its value
     */
    private static byte hexNibbleValue(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    /**
     * convert 4 bytes (big-endian) to a int
     */
    private static int bigEndianToInt(byte[] bArr) {
        int iOut = 0;
        for (int i = 0; i < 4; i++) {
            // Inverse of intToBytes. Only the first four bytes are read, and the & 0xFF stops sign
            // extension from overwriting earlier bytes.
            iOut = (iOut << 8) | (bArr[i] & 0xFF);
        }
        return iOut;
    }

    /**
     * Looks up nibbles of in (starting at index 1) in the hex alphabet and writes
     * the results to out, terminated by '\0'.
     *
     * @param out    Output
     * @param in     Input
     * @param length The input length
     * @return length * 2
     */
    private static int encodeHexChars(char[] out, char[] in, int length) {
        int count;
        int next;
        for (count = 0; count < length; count = next + 1) {
            int low = count + 1;
            out[count] = (char) "0123456789ABCDEF".indexOf((byte) in[low] >> 4);
            next = low + 1;
            out[low] = (char) "0123456789ABCDEF".indexOf((byte) in[next] & 0x0F);
        }
        out[count] = '\0';
        return length * 2;
    }

    /**
     * Convert the lower 32 bits of a long to 8 hex chars; the byte order is
     * reversed when isReverse is not 0
     */
    private static String longToHexChars(long num, int isReverse) {
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char hexchar[] = new char[16];

        for (int i = 0; i < hexchar.length; i++) {
            // All 64 bits are rendered as 16 lowercase hex chars, most significant first, before
            // the upper half is cut away below.
            hexchar[hexchar.length - 1 - i] = hex[(int) ((num >> (4 * i)) & 0xF)];
        }

        String strRet = new String(hexchar);
        if (strRet.length() > 8) {
            // Keeps the last eight characters, i.e. the low 32 bits.
            strRet = strRet.substring(8, strRet.length());
        }

        if (isReverse == 0) {
            return strRet;
        } else {
            // Reverses the four two-character byte groups, so 0x12345678 with isReverse 1 returns
            // "78563412".
            StringBuilder sbuf = new StringBuilder();
            sbuf.append(strRet.substring(6, 8));
            sbuf.append(strRet.substring(4, 6));
            sbuf.append(strRet.substring(2, 4));
            sbuf.append(strRet.substring(0, 2));
            return sbuf.toString();
        }
    }

    private static byte[] longToBytes(long a) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // Takes the lowest byte each round and then shifts it off, so b[0] is least
            // significant (little-endian), the opposite order from intToBytes.
            Long temp = (Long) ((a) & 0xFFl);
            b[i] = temp.byteValue();
            a >>= 8;
        }
        return b;
    }

    /**
     * Convert String to Byte[]
     *
     * @param hs hexStr
     */
    private static byte[] hexToBytesUpper(String hs) {
        byte[] result = null;
        String hexStr = null;
        // Both null and "" return null. Otherwise the input is uppercased so lowercase digits
        // decode too; for example "0a1B" gives {0x0A, 0x1B}.
        if (hs != null) {
            if (hs.equals("")) {
                return null;
            } else {
                hexStr = hs.toUpperCase();
                result = new byte[hexStr.length() / 2];
                int sLen = result.length;
                char[] strChars = hexStr.toCharArray();
                for (int i = 0; i < sLen; i++) {
                    int pos = i << 1;
                    result[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(strChars[pos]) << 4 | (byte) "0123456789ABCDEF".indexOf(strChars[pos + 1]));
                }
            }
        }
        return result;
    }

    /**
     * Convert HexString to long
     */
    private static long hexStringToLong(String cardNoHex) {
        if (cardNoHex.equals("0")) {
            return 0;
        }

        // An optional lowercase "0x" prefix is stripped before parsing.
        if (cardNoHex.charAt(0) == '0' && cardNoHex.charAt(1) == 'x') {
            cardNoHex = cardNoHex.substring(2, cardNoHex.length());
        }

        cardNoHex = cardNoHex.toUpperCase();

        long j = 0, temp = 0;
        for (int i = 0; i < cardNoHex.length(); i++) {
            temp = "0123456789ABCDEF".indexOf(cardNoHex.charAt(i));
            // Characters outside the hex alphabet are skipped rather than rejected, so "0x1A" and
            // "1-A" both give 26.
            if (temp >= 0) {
                j = (j << 4) + temp;
            }
        }
        return j;
    }

    /**
     * Convert long number to HEX digits
     */
    private static String longToHexDigits(long value) {
        CharStack s = new CharStack();
        // Each step takes the lowest hex digit and shifts it off. For example 300 pushes 'C', then
        // '2', leaving 1 for the final push. The order of the returned string depends on
        // CharStack.popAll.
        while (value >= 16) {
            int temp = (int) (value % 16);
            value = value >> 4;
            try {
                if (!s.isFull()) {
                    s.push("0123456789ABCDEF".charAt(temp));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int temp = (int) value;
        try {
            s.push("0123456789ABCDEF".charAt(temp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s.popAll();
    }

    private static long swap32BitsEndianess(long n) {
        return (0x000000FF & n) << 24 | (0x0000FF00 & n) << 8 | (0x00FF0000 & n) >> 8 | (0xFF000000 & n) >> 24;
    }
}
