/*
 * Holds cardId, ctrlsNo and orgId as three plain strings, each null until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class SubsidyInquiryReq implements Serializable {
    private String cardId;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    /**
     * ctrlsNo differs in case from CTRLSNO in SubsidyCollectionReq, so code that matches field
     * names exactly will not pair the two.
     */
    private String ctrlsNo;

    public String getCtrlsNo() {
        return ctrlsNo;
    }

    public void setCtrlsNo(String ctrlsNo) {
        this.ctrlsNo = ctrlsNo;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
