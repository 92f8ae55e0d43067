/*
 * Holds six text fields of an online card, namely cardPan, tokenPan, two dates, a URL and a logo,
 * each with plain accessors.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** The online card as the HCE SDK reads it (key "activationRequestUrl", which HCECardApplyResponse reads). */
public class olHceCardResponse {
    private String cardPan;
    private String tokenPan;
    /**
     * expiryDate and validDate are separate text values; neither is derived from the other here.
     */
    private String expiryDate;
    private String validDate;
    private String activationRequestUrl;
    private String cardLogo;

    public String getCardPan() {
        return cardPan;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    /**
     * The accessors spell URL in capitals while the field spells Url; callers use
     * getActivationRequestURL, and the field keeps the activationRequestUrl spelling the class
     * comment names as the key.
     */
    public String getActivationRequestURL() {
        return activationRequestUrl;
    }

    public void setActivationRequestURL(String activationRequestUrl) {
        this.activationRequestUrl = activationRequestUrl;
    }

    public String getCardLogo() {
        return cardLogo;
    }

    public void setCardLogo(String cardLogo) {
        this.cardLogo = cardLogo;
    }
}
