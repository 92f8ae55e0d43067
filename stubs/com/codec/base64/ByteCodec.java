/*
 * Stand-in for com.codec.base64.ByteCodec, which no registry serves: the Base64 decoding the code calls,
 * handed on to android.util.Base64.
 */
package com.codec.base64;

import android.util.Base64;

public final class ByteCodec {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
