/*
 * Returns DigestUtil's MD5 of the given bytes; any exception DigestUtil throws reaches the caller.
 */
package com.selvarel.hash;

import com.seltarix.enc.util.DigestUtil;
import com.seltarix.enc.util.enums.Hash;

/**
 * 16字节MD5摘要(用户ID、设备指纹、签名哈希)
 */
public final class Digest {

    public static byte[] digest(byte[] data) throws Exception {
        return DigestUtil.doDigest(Hash.MD5, data);
    }
}
