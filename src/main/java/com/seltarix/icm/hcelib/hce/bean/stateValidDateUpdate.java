/*
 * Wraps one CardUpdate holding a cloud number, a status and a valid date, all as text.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.2 card status/validity update. */
public class stateValidDateUpdate {
    private CardUpdate HCECARDUPDATERESPONSE;

    /**
     * Accessors use the camel case name HceCardUpdateResponse while the field stays
     * HCECARDUPDATERESPONSE.
     */
    public CardUpdate getHceCardUpdateResponse() {
        return HCECARDUPDATERESPONSE;
    }

    public void setHceCardUpdateResponse(CardUpdate HCECARDUPDATERESPONSE) {
        this.HCECARDUPDATERESPONSE = HCECARDUPDATERESPONSE;
    }

    /**
     * CardUpdate has getters only; its fields are null unless written from outside these methods.
     */
    public static class CardUpdate {
        private String cloudNo;
        private String STATUS;
        private String validDate;

        public String getCloudNo() {
            return cloudNo;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public String getValidDate() {
            return validDate;
        }
    }
}
