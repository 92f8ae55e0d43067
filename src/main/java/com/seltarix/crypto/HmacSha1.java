package com.seltarix.crypto;

public final class HmacSha1 {
    private String hexDigest = "";
    private long[] state = new long[5];
    private int[] bitCount = new int[2];
    private char[] buffer = new char[64];
    private int bufferOffset;
    private int bufferLength;
    private boolean ready;

    private static long rotateLeft(long value, int bits) {
        return value << bits & 4294967295L | value >> 32 - bits;
    }

    private long swapWordBytes(long[] words, int index) {
        words[index] = rotateLeft(words[index], 24) & 4294967295L & -16711936 | rotateLeft(words[index], 8) & 4294967295L & 16711935;
        return words[index];
    }

    private String hmacHex(String keyHex, int keyHexLength, String dataHex, int dataHexLength, int outputLength) {
        int keyLength = keyHexLength / 2;
        char[] key = new char[keyLength];
        int dataLength = dataHexLength / 2;
        char[] data = new char[dataLength];
        ByteCodec.decodeHexChars(key, keyHex.toCharArray(), keyHexLength);
        ByteCodec.decodeHexChars(data, dataHex.toCharArray(), dataHexLength);
        HmacSha1 inner = new HmacSha1();
        HmacSha1 outer = new HmacSha1();
        char[] innerDigest = new char[21];
        char[] outerDigest = new char[21];
        char[] keyDigest = new char[21];
        char[] pad = new char[65];
        // Keys longer than one block are replaced by their SHA-1 digest
        if (keyLength > 64) {
            HmacSha1 keyHasher = new HmacSha1();
            reset(keyHasher);
            update(keyHasher, key, keyLength);
            finish(keyDigest, keyHasher);
            keyLength = 20;
            key = keyDigest;
        }

        reset(inner);

        int index;
        for (index = 0; index < keyLength; ++index) {
            pad[index] = (char) (key[index] ^ 54);
        }

        while (index < 64) {
            pad[index++] = 54;
        }

        update(inner, pad, 64);
        update(inner, data, dataLength);
        finish(innerDigest, inner);
        reset(outer);

        for (index = 0; index < keyLength; ++index) {
            pad[index] = (char) (92 ^ key[index]);
        }

        while (keyLength < 64) {
            pad[keyLength++] = 92;
        }

        update(outer, pad, 64);
        update(outer, innerDigest, 20);
        finish(outerDigest, outer);
        String result = "";
        if (outputLength > 20) {
            outputLength = 20;
        }

        for (index = 0; index < outputLength; ++index) {
            String hex = Integer.toHexString(outerDigest[index]);
            if (hex.length() == 1) {
                result = new StringBuilder(String.valueOf(result)).append("0").toString();
            }

            result = new StringBuilder(String.valueOf(result)).append(hex).toString();
        }

        this.hexDigest = result;
        return this.hexDigest;
    }

    private String hmacHex(char[] key, int keyLength, char[] data, int dataLength, int outputLength) {
        HmacSha1 inner = new HmacSha1();
        HmacSha1 outer = new HmacSha1();
        char[] innerDigest = new char[21];
        char[] outerDigest = new char[21];
        char[] keyDigest = new char[21];
        char[] pad = new char[65];
        char[] keyBytes;
        if (keyLength > 64) {
            HmacSha1 keyHasher = new HmacSha1();
            reset(keyHasher);
            update(keyHasher, key, keyLength);
            finish(keyDigest, keyHasher);
            keyLength = 20;
            keyBytes = keyDigest;
        } else {
            keyBytes = key;
        }

        reset(inner);

        int index;
        for (index = 0; index < keyLength; ++index) {
            pad[index] = (char) (keyBytes[index] ^ 54);
        }

        while (index < 64) {
            pad[index++] = 54;
        }

        update(inner, pad, 64);
        update(inner, data, dataLength);
        finish(innerDigest, inner);
        reset(outer);

        for (index = 0; index < keyLength; ++index) {
            pad[index] = (char) (92 ^ keyBytes[index]);
        }

        while (keyLength < 64) {
            pad[keyLength++] = 92;
        }

        update(outer, pad, 64);
        update(outer, innerDigest, 20);
        finish(outerDigest, outer);
        String result = "";
        if (outputLength > 20) {
            outputLength = 20;
        }

        for (index = 0; index < outputLength; ++index) {
            String hex = Integer.toHexString(outerDigest[index]);
            if (hex.length() == 1) {
                result = new StringBuilder(String.valueOf(result)).append("0").toString();
            }

            result = new StringBuilder(String.valueOf(result)).append(hex).toString();
        }

        return result;
    }

    private static void reset(HmacSha1 context) {
        context.state[0] = 1732584193L;
        context.state[1] = 4023233417L;
        context.state[2] = 2562383102L;
        context.state[3] = 271733878L;
        context.state[4] = 3285377520L;
        int[] counts = context.bitCount;
        context.bitCount[1] = 0;
        counts[0] = 0;
    }

    private void update(HmacSha1 context, char[] input, int length) {
        int previousBits = context.bitCount[0];
        if ((context.bitCount[0] += length << 3) < previousBits) {
            ++context.bitCount[1];
        }

        context.bitCount[1] += length >> 29;
        int bufferIndex = previousBits >> 3 & 63;
        int inputIndex = 0;
        if (bufferIndex + length > 63) {
            inputIndex = 64 - bufferIndex;
            ByteCodec.copyChars(context.buffer, bufferIndex, input, 0, inputIndex);
            this.processBlock(context.state, context.buffer);

            for (; inputIndex + 63 < length; inputIndex += 64) {
                char[] block = new char[64];
                ByteCodec.copyChars(block, 0, input, inputIndex, 64);
                this.processBlock(context.state, block);
            }

            bufferIndex = 0;
        }

        ByteCodec.copyChars(context.buffer, bufferIndex, input, inputIndex, length - inputIndex);
    }

    private void finish(char[] digest, HmacSha1 context) {
        char[] lengthBytes = new char[8];

        int index;
        for (index = 0; index < 8; ++index) {
            lengthBytes[index] = (char) (context.bitCount[index >= 4 ? 0 : 1] >> (3 - (index & 3) << 3) & 255);
        }

        char[] padStart = "\u0080".toCharArray();
        update(context, padStart, 1);

        String zeroPad;
        for (zeroPad = "\u0000"; (context.bitCount[0] & 504) != 448; zeroPad = "\u0000") {
            update(context, zeroPad.toCharArray(), 1);
        }

        update(context, lengthBytes, 8);

        for (index = 0; index < 20; ++index) {
            digest[index] = (char) ((int) (context.state[index >> 2] >> (3 - (index & 3) << 3) & 255L));
        }

    }

    private void processBlock(long[] hashState, char[] block) {
        long[] work = new long[5];
        long[] schedule = new long[16];

        for (int word = 0; word < 16; ++word) {
            byte[] bytes = new byte[8];
            bytes[0] = (byte) block[word * 4];
            bytes[1] = (byte) block[word * 4 + 1];
            bytes[2] = (byte) block[word * 4 + 2];
            bytes[3] = (byte) block[word * 4 + 3];
            bytes[4] = 0;
            bytes[5] = 0;
            bytes[6] = 0;
            bytes[7] = 0;
            schedule[word] = (long) (bytes[3] & 255) << 24 | (long) (bytes[2] & 255) << 16 | (long) (bytes[1] & 255) << 8 | (long) (bytes[0] & 255) | (long) (bytes[4] & 255) << 32 | (long) (bytes[5] & 255) << 40 | (long) (bytes[6] & 255) << 48 | (long) (bytes[7] & 255) << 56;
        }

        work[0] = hashState[0];
        work[1] = hashState[1];
        work[2] = hashState[2];
        work[3] = hashState[3];
        work[4] = hashState[4];
        this.roundCh(work, 0, 1, 2, 3, 4, schedule, 0);
        this.roundCh(work, 4, 0, 1, 2, 3, schedule, 1);
        this.roundCh(work, 3, 4, 0, 1, 2, schedule, 2);
        this.roundCh(work, 2, 3, 4, 0, 1, schedule, 3);
        this.roundCh(work, 1, 2, 3, 4, 0, schedule, 4);
        this.roundCh(work, 0, 1, 2, 3, 4, schedule, 5);
        this.roundCh(work, 4, 0, 1, 2, 3, schedule, 6);
        this.roundCh(work, 3, 4, 0, 1, 2, schedule, 7);
        this.roundCh(work, 2, 3, 4, 0, 1, schedule, 8);
        this.roundCh(work, 1, 2, 3, 4, 0, schedule, 9);
        this.roundCh(work, 0, 1, 2, 3, 4, schedule, 10);
        this.roundCh(work, 4, 0, 1, 2, 3, schedule, 11);
        this.roundCh(work, 3, 4, 0, 1, 2, schedule, 12);
        this.roundCh(work, 2, 3, 4, 0, 1, schedule, 13);
        this.roundCh(work, 1, 2, 3, 4, 0, schedule, 14);
        this.roundCh(work, 0, 1, 2, 3, 4, schedule, 15);
        this.roundChExpand(work, 4, 0, 1, 2, 3, schedule, 16);
        this.roundChExpand(work, 3, 4, 0, 1, 2, schedule, 17);
        this.roundChExpand(work, 2, 3, 4, 0, 1, schedule, 18);
        this.roundChExpand(work, 1, 2, 3, 4, 0, schedule, 19);
        this.roundParity(work, 0, 1, 2, 3, 4, schedule, 20);
        this.roundParity(work, 4, 0, 1, 2, 3, schedule, 21);
        this.roundParity(work, 3, 4, 0, 1, 2, schedule, 22);
        this.roundParity(work, 2, 3, 4, 0, 1, schedule, 23);
        this.roundParity(work, 1, 2, 3, 4, 0, schedule, 24);
        this.roundParity(work, 0, 1, 2, 3, 4, schedule, 25);
        this.roundParity(work, 4, 0, 1, 2, 3, schedule, 26);
        this.roundParity(work, 3, 4, 0, 1, 2, schedule, 27);
        this.roundParity(work, 2, 3, 4, 0, 1, schedule, 28);
        this.roundParity(work, 1, 2, 3, 4, 0, schedule, 29);
        this.roundParity(work, 0, 1, 2, 3, 4, schedule, 30);
        this.roundParity(work, 4, 0, 1, 2, 3, schedule, 31);
        this.roundParity(work, 3, 4, 0, 1, 2, schedule, 32);
        this.roundParity(work, 2, 3, 4, 0, 1, schedule, 33);
        this.roundParity(work, 1, 2, 3, 4, 0, schedule, 34);
        this.roundParity(work, 0, 1, 2, 3, 4, schedule, 35);
        this.roundParity(work, 4, 0, 1, 2, 3, schedule, 36);
        this.roundParity(work, 3, 4, 0, 1, 2, schedule, 37);
        this.roundParity(work, 2, 3, 4, 0, 1, schedule, 38);
        this.roundParity(work, 1, 2, 3, 4, 0, schedule, 39);
        this.roundMajority(work, 0, 1, 2, 3, 4, schedule, 40);
        this.roundMajority(work, 4, 0, 1, 2, 3, schedule, 41);
        this.roundMajority(work, 3, 4, 0, 1, 2, schedule, 42);
        this.roundMajority(work, 2, 3, 4, 0, 1, schedule, 43);
        this.roundMajority(work, 1, 2, 3, 4, 0, schedule, 44);
        this.roundMajority(work, 0, 1, 2, 3, 4, schedule, 45);
        this.roundMajority(work, 4, 0, 1, 2, 3, schedule, 46);
        this.roundMajority(work, 3, 4, 0, 1, 2, schedule, 47);
        this.roundMajority(work, 2, 3, 4, 0, 1, schedule, 48);
        this.roundMajority(work, 1, 2, 3, 4, 0, schedule, 49);
        this.roundMajority(work, 0, 1, 2, 3, 4, schedule, 50);
        this.roundMajority(work, 4, 0, 1, 2, 3, schedule, 51);
        this.roundMajority(work, 3, 4, 0, 1, 2, schedule, 52);
        this.roundMajority(work, 2, 3, 4, 0, 1, schedule, 53);
        this.roundMajority(work, 1, 2, 3, 4, 0, schedule, 54);
        this.roundMajority(work, 0, 1, 2, 3, 4, schedule, 55);
        this.roundMajority(work, 4, 0, 1, 2, 3, schedule, 56);
        this.roundMajority(work, 3, 4, 0, 1, 2, schedule, 57);
        this.roundMajority(work, 2, 3, 4, 0, 1, schedule, 58);
        this.roundMajority(work, 1, 2, 3, 4, 0, schedule, 59);
        this.roundParityFinal(work, 0, 1, 2, 3, 4, schedule, 60);
        this.roundParityFinal(work, 4, 0, 1, 2, 3, schedule, 61);
        this.roundParityFinal(work, 3, 4, 0, 1, 2, schedule, 62);
        this.roundParityFinal(work, 2, 3, 4, 0, 1, schedule, 63);
        this.roundParityFinal(work, 1, 2, 3, 4, 0, schedule, 64);
        this.roundParityFinal(work, 0, 1, 2, 3, 4, schedule, 65);
        this.roundParityFinal(work, 4, 0, 1, 2, 3, schedule, 66);
        this.roundParityFinal(work, 3, 4, 0, 1, 2, schedule, 67);
        this.roundParityFinal(work, 2, 3, 4, 0, 1, schedule, 68);
        this.roundParityFinal(work, 1, 2, 3, 4, 0, schedule, 69);
        this.roundParityFinal(work, 0, 1, 2, 3, 4, schedule, 70);
        this.roundParityFinal(work, 4, 0, 1, 2, 3, schedule, 71);
        this.roundParityFinal(work, 3, 4, 0, 1, 2, schedule, 72);
        this.roundParityFinal(work, 2, 3, 4, 0, 1, schedule, 73);
        this.roundParityFinal(work, 1, 2, 3, 4, 0, schedule, 74);
        this.roundParityFinal(work, 0, 1, 2, 3, 4, schedule, 75);
        this.roundParityFinal(work, 4, 0, 1, 2, 3, schedule, 76);
        this.roundParityFinal(work, 3, 4, 0, 1, 2, schedule, 77);
        this.roundParityFinal(work, 2, 3, 4, 0, 1, schedule, 78);
        this.roundParityFinal(work, 1, 2, 3, 4, 0, schedule, 79);
        hashState[0] += work[0];
        hashState[0] &= 4294967295L;
        hashState[1] += work[1];
        hashState[1] &= 4294967295L;
        hashState[2] += work[2];
        hashState[2] &= 4294967295L;
        hashState[3] += work[3];
        hashState[3] &= 4294967295L;
        hashState[4] += work[4];
        hashState[4] &= 4294967295L;
    }

    private long scheduleWord(long[] schedule, int index) {
        schedule[index & 15] = schedule[index + 13 & 15] ^ schedule[index + 8 & 15] ^ schedule[index + 2 & 15] ^ schedule[index & 15];
        schedule[index & 15] = this.rotateLeft(schedule[index & 15], 1) & 4294967295L;
        return schedule[index & 15];
    }

    private void roundCh(long[] work, int a, int b, int c, int d, int e, long[] schedule, int index) {
        work[e] += (work[b] & (work[c] ^ work[d]) ^ work[d]) + (this.swapWordBytes(schedule, index) & 4294967295L) + 1518500249L + this.rotateLeft(work[a], 5);
        work[e] &= 4294967295L;
        work[b] = this.rotateLeft(work[b], 30);
    }

    private void roundChExpand(long[] work, int a, int b, int c, int d, int e, long[] schedule, int index) {
        work[e] += (work[b] & (work[c] ^ work[d]) ^ work[d]) + (this.scheduleWord(schedule, index) & 4294967295L) + 1518500249L + this.rotateLeft(work[a], 5);
        work[e] &= 4294967295L;
        work[b] = this.rotateLeft(work[b], 30);
    }

    private void roundParity(long[] work, int a, int b, int c, int d, int e, long[] schedule, int index) {
        work[e] += (work[d] ^ work[b] ^ work[c]) + (this.scheduleWord(schedule, index) & 4294967295L) + 1859775393L + this.rotateLeft(work[a], 5);
        work[e] &= 4294967295L;
        work[b] = this.rotateLeft(work[b], 30);
    }

    private void roundMajority(long[] work, int a, int b, int c, int d, int e, long[] schedule, int index) {
        work[e] += (work[c] & work[b] | (work[b] | work[c]) & work[d]) + (this.scheduleWord(schedule, index) & 4294967295L) + 2400959708L + this.rotateLeft(work[a], 5);
        work[e] &= 4294967295L;
        work[b] = this.rotateLeft(work[b], 30);
    }

    private void roundParityFinal(long[] work, int a, int b, int c, int d, int e, long[] schedule, int index) {
        work[e] += (work[d] ^ work[b] ^ work[c]) + (this.scheduleWord(schedule, index) & 4294967295L) + 3395469782L + this.rotateLeft(work[a], 5);
        work[e] &= 4294967295L;
        work[b] = this.rotateLeft(work[b], 30);
    }
}
