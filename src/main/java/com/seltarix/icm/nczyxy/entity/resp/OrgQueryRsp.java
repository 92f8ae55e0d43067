/*
 * Pairs a RETCODE string with a RESLIST of AccountOrg records; both are plain fields with no
 * checks.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.AccountOrg;
import java.io.Serializable;
import java.util.List;

/**
 * The user's organisations.
 */
public class OrgQueryRsp implements Serializable {
    private String RETCODE;
    public String getRETCODE() {
        return RETCODE;
    }
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    private List<AccountOrg> RESLIST;
    public List<AccountOrg> getRESLIST() {
        return RESLIST;
    }
    /**
     * Stores the given list reference, so later changes to that list show through getRESLIST.
     */
    public void setRESLIST(List<AccountOrg> RESLIST) {
        this.RESLIST = RESLIST;
    }
}
