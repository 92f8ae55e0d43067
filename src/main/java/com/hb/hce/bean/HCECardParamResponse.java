/*
 * Holds the card-parameter response as a tree of public-field objects and checks it with a chain
 * of validateData calls. The outer response checks the profile. The profile checks its own strings
 * and then QUICC_CP, which checks DC_ID and then its CP_MPP and CP_BL parts. Each level returns
 * false at the first empty or null string it tests. activationProofURL, AIP, CL_Supported,
 * RL_Supported, cardRiskManagementData and CVM_ResetTimeout are carried but never tested.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * HCE获取卡参数
 */
public class HCECardParamResponse extends Response{
    public UnionpayCardProfile      unionpayCardProfile;
    
    public boolean validateData() {
        // A null profile yields false before any nested check runs.
        return unionpayCardProfile!= null&&unionpayCardProfile.validateData();
    }

    public static final class UnionpayCardProfile {
        public String           tokenPan;
        public QUICC_CP         qUICC_CP;
        public String           activationProofURL;
        public String           lukURL;
        public String           profileVersion;

        public boolean validateData() {
            // The && chain short-circuits, so the three strings are tested before qUICC_CP is
            // descended into.
            return !TextUtils.isEmpty(tokenPan) && !TextUtils.isEmpty(lukURL)
                    && !TextUtils.isEmpty(profileVersion)&& qUICC_CP.validateData();
        }

        public static final class QUICC_CP {
            public String           DC_ID;
            public Boolean          CL_Supported;
            public Boolean          RL_Supported;
            public CP_MPPObj        CP_MPP;
            public CP_BLObj         CP_BL;

            public boolean validateData() {
                return !TextUtils.isEmpty(DC_ID)&& CP_MPP.validateData()&&CP_BL.validateData();
            }
        }

        public static final class CP_MPPObj {
            public ContactlessPaymentData contactlessPaymentData;
            public CardRiskManagementData cardRiskManagementData;

            public boolean validateData() {
                // Only the contactless payment data is checked; cardRiskManagementData takes no
                // part in the result.
                return contactlessPaymentData.validateData();
            }
        }

        public static final class ContactlessPaymentData {
            public String AID;
            public String PPSE_FCI;
            public String Payment_FCI;
            public String AIP;
            public String PAN;
            public String PAN_SequenceNumber;
            public String cardholderName;
            public String applicationExpiryDate;
            public String applicationEffectiveDate;
            public String track2_equivalentData;
            public String applicationLabel;
            public String applicationUsageControl;
            public String issuerCountryCode;
            public String cardProductInformation;
            public String issuerData;

            public boolean validateData() {
                // All fourteen of these strings must be non-empty; AIP is the one field of this
                // class left out of the check.
                return !TextUtils.isEmpty(AID)
                        && !TextUtils.isEmpty(PPSE_FCI)
                        && !TextUtils.isEmpty(Payment_FCI)
                        && !TextUtils.isEmpty(PAN)
                        && !TextUtils.isEmpty(PAN_SequenceNumber)
                        && !TextUtils.isEmpty(cardholderName)
                        && !TextUtils.isEmpty(applicationExpiryDate)
                        && !TextUtils.isEmpty(applicationEffectiveDate)
                        && !TextUtils.isEmpty(track2_equivalentData)
                        && !TextUtils.isEmpty(applicationLabel)
                        && !TextUtils.isEmpty(applicationUsageControl)
                        && !TextUtils.isEmpty(issuerCountryCode)
                        && !TextUtils.isEmpty(cardProductInformation)
                        && !TextUtils.isEmpty(issuerData);
            }
        }

        /**
         * Declares no fields and no check, so nothing is kept or validated for this part of the
         * response.
         */
        public static final class CardRiskManagementData {
        }

        public static final class CP_BLObj {
            public List<CardholderValidator> cardholderValidators;
            public int                       CVM_ResetTimeout;

            public boolean validateData() {
                // A null list fails. An empty list passes, because the loop never runs and the
                // method returns true.
                if (cardholderValidators != null) {
                    // 每个验证器都必须带有CVM
                    for (CardholderValidator cardholderValidator : cardholderValidators) {
                        if (TextUtils.isEmpty(cardholderValidator.CVM))
                            return false;
                    }
                    return true;
                }
                
                return false;
            }

            public static final class CardholderValidator {
                public String CVM;
            }
        }
    }
}
