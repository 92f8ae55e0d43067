/*
 * Holds a response code, its reason and a nested HceCardKey block with RANDOM and LUK text.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.6 load key response. */
public class hceCardKeyResp {
    private String RESPCODE;
    private String RESPREASON;
    /**
     * The field name is upper case while its type is HceCardKey; its accessors keep the upper case
     * name.
     */
    private HceCardKey HCECARDKEYRESPONSE;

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

    public HceCardKey getHCECARDKEYRESPONSE() {
        return HCECARDKEYRESPONSE;
    }

    public void setHCECARDKEYRESPONSE(HceCardKey HCECARDKEYRESPONSE) {
        this.HCECARDKEYRESPONSE = HCECARDKEYRESPONSE;
    }

    /**
     * HceCardKey has getters only, so nothing shown fills RANDOM or LUK; they are null unless
     * written from outside these methods.
     */
    public static class HceCardKey {
        private String RANDOM;
        private String LUK;

        public String getRANDOM() {
            return RANDOM;
        }

        public String getLUK() {
            return LUK;
        }
    }
}
