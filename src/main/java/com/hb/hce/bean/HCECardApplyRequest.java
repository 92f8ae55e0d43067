/*
 * Card apply body that nests the caller's card details under requestInfo, beside the userId,
 * hceLibId and deviceFgp fields.
 */
package com.hb.hce.bean;

/**
 * 云卡申请请求
 */
public class HCECardApplyRequest {
    public HCECardApplyObj hceCardRequest;

    public static final class HCECardApplyObj {
        public String userId;
        public String hceLibId;
        public String deviceFgp;
        public RequestInfo requestInfo;

        /**
         * Every card detail is a String, so expiryDate and cardHolderIDType keep whatever text
         * form the caller put in.
         */
        public static final class RequestInfo {
            public String cardPan;
            public String verificationNumber;
            public String cardHolderName;
            public String expiryDate;
            public String cardHolderID;
            public String cardHolderIDType;
            public String mailBox;
            public String phoneNo;
        }
    }
}
