/*
 * Carries RETCODE text and a RESLIST of QCRuleInfo entries; both are stored as references, with no
 * copy and no check.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.QCRuleInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Agreement top-up rules.
 */
public class QCRuleQueryRsp implements Serializable {
    private String RETCODE;
    public String getRETCODE() {
        return RETCODE;
    }
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    /**
     * Null until setRESLIST is called.
     */
    private List<QCRuleInfo> RESLIST;
    public List<QCRuleInfo> getRESLIST() {
        return RESLIST;
    }
    public void setRESLIST(List<QCRuleInfo> RESLIST) {
        this.RESLIST = RESLIST;
    }
}
