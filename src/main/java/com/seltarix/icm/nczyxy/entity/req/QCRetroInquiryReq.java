/*
 * Holds custId, cardNo, orgId and loadSeq as four strings, each null until set; no setter
 * validates or trims its value.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class QCRetroInquiryReq implements Serializable {
    private String custId;

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    /**
     * loadSeq is text, so a sequence such as "000123" is kept as given rather than turned into
     * 123.
     */
    private String loadSeq;

    public String getLoadSeq() {
        return loadSeq;
    }

    public void setLoadSeq(String loadSeq) {
        this.loadSeq = loadSeq;
    }
}
