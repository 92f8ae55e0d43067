/*
 * Card apply input from the app, made of public fields with no checks.
 */
package com.hb.hce.hceclient;

/**
 * 云卡申请信息
 */
public class HCEApplyCardInformation {
    public String cardPan;
    public HCEPaymentCard.CardType cardType;
    public String debitVerificationNumber;
    public String creditVerificationNumber;
    public String cardHolderName;
    /** YYYYMMDD */
    public String expiryDate;
    public String cardHolderID;
    /**
     * Declared as Object, so a value of any type can be stored here.
     */
    public Object cardHolderIDType;
    public String mailBox;
    public String phoneNo;
}
