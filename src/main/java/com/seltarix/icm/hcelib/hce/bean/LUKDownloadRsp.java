/*
 * Holds a response code, its reason and a nested LimitedUseKeys block that groups an org id, a
 * token PAN and a list of UICC_LUK entries.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.2 keys of a push. */
public class LUKDownloadRsp {
    private String RESPCODE;
    private String RESPREASON;
    private LimitedUseKeys unionpayCardLimitedUseKeys;

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }

    public LimitedUseKeys getUnionpayCardLimitedUseKeys() {
        return unionpayCardLimitedUseKeys;
    }

    public void setUnionpayCardLimitedUseKeys(LimitedUseKeys unionpayCardLimitedUseKeys) {
        this.unionpayCardLimitedUseKeys = unionpayCardLimitedUseKeys;
    }

    /**
     * LimitedUseKeys has getters only; no shown code sets its fields, so they stay null unless
     * written from outside these methods.
     */
    public static class LimitedUseKeys {
        private String orgId;
        private String tokenPan;
        /**
         * Elements are UICC_LUK, which carry INDEX, unlike the OnlineUICC_LUK list in
         * olUnionpayCardLimitedUseKeys, so moving keys between the two needs a per-element copy.
         */
        private java.util.List<UICC_LUK> qUICC_LUKs;

        public String getOrgId() {
            return orgId;
        }

        public String getTokenPan() {
            return tokenPan;
        }

        public java.util.List<UICC_LUK> getqUICC_LUKs() {
            return qUICC_LUKs;
        }
    }
}
