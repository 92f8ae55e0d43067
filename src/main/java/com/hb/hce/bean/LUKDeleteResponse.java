/*
 * LUK remote delete reply that lists LUK_IDs and an activationProofURL, with no validateData of
 * its own.
 */
package com.hb.hce.bean;

import java.util.List;

/**
 * LUK远程删除
 */
public class LUKDeleteResponse extends Response {
    public UnionpayCardRemoteWipeLUKs unionpayCardRemoteWipeLUKs;

    public static final class UnionpayCardRemoteWipeLUKs {
        public List<String> LUK_IDs;
        public String activationProofURL;
    }
}
