/*
 * Holds an organisation id, a card serial number, a card number and a card random value as four
 * Strings. None is checked for length or character set, and cardSerialNo and cardNo are separate
 * fields, so a caller sets each one it needs.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class EncryptRandomReq implements Serializable {
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    private String cardSerialNo;

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    private String cardRandom;

    public String getCardRandom() {
        return cardRandom;
    }

    public void setCardRandom(String cardRandom) {
        this.cardRandom = cardRandom;
    }
}
