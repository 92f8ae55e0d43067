/*
 * Holds the online card's profile as a tree of nested static classes: the profile carries a
 * QUICC_CP block, which holds a CP_MPP with the contactless payment data and a CP_BL with
 * cardholder validators. Only part of the tree has accessors, so code reaches the PAN and dates
 * through getqUICC_CP().getCP_MPP().getContactlessPaymentData(), and each step returns null if
 * that level was never filled.
 */
package com.seltarix.icm.hcelib.hce.bean;

import java.util.List;
import java.util.Map;

/** The online card's profile, with the keys of the HCE SDK's HCECardParamResponse.UnionpayCardProfile. */
public class unionpayCardProfile {
    private String tokenPan;
    private QUICC_CP qUICC_CP;
    private String activationProofURL;
    private String lukURL;
    private String profileVersion;

    public String getTokenPan() {
        return tokenPan;
    }

    public QUICC_CP getqUICC_CP() {
        return qUICC_CP;
    }

    /**
     * lukURL is the one top-level field with a setter; tokenPan and qUICC_CP have getters only,
     * and the remaining fields have no accessor here.
     */
    public void setLukURL(String lukURL) {
        this.lukURL = lukURL;
    }

    public static class QUICC_CP {
        private String DC_ID;
        /**
         * Boolean rather than boolean, so an unset flag is null, not false; unboxing it in a
         * condition throws NullPointerException.
         */
        private Boolean CL_Supported;
        private Boolean RL_Supported;
        private CP_MPP CP_MPP;
        private CP_BL CP_BL;

        public CP_MPP getCP_MPP() {
            return CP_MPP;
        }
    }

    public static class CP_MPP {
        private ContactlessPaymentData contactlessPaymentData;
        private Map<String, Object> cardRiskManagementData;

        public ContactlessPaymentData getContactlessPaymentData() {
            return contactlessPaymentData;
        }
    }

    public static class CP_BL {
        private List<Map<String, String>> cardholderValidators;
        /**
         * An int, so an unset timeout reads as 0, not null.
         */
        private int CVM_ResetTimeout;
    }

    public static class ContactlessPaymentData {
        private String AID;
        private String PPSE_FCI;
        private String Payment_FCI;
        private String AIP;
        private String PAN;
        private String PAN_SequenceNumber;
        private String cardholderName;
        private String applicationExpiryDate;
        private String applicationEffectiveDate;
        private String track2_equivalentData;
        private String applicationLabel;
        private String applicationUsageControl;
        private String issuerCountryCode;
        private String cardProductInformation;
        private String issuerData;

        public String getPAN() {
            return PAN;
        }

        public String getApplicationExpiryDate() {
            return applicationExpiryDate;
        }

        public String getApplicationEffectiveDate() {
            return applicationEffectiveDate;
        }

        public String getTrack2_equivalentData() {
            return track2_equivalentData;
        }

        /**
         * track2_equivalentData is the one ContactlessPaymentData field with a setter, so it alone
         * can be replaced after the profile is built; the others can only be read.
         */
        public void setTrack2_equivalentData(String track2_equivalentData) {
            this.track2_equivalentData = track2_equivalentData;
        }
    }
}
