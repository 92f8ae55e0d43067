/*
 * Holds a mobile number and a list of ORGID entries for one deletion call, and checks neither
 * value.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;
import java.util.List;

/**
 * Organisations to delete (delOrg_url).
 */
public class OrgDelReq implements Serializable {
    private String MOBILE;
    public String getMOBILE() {
        return MOBILE;
    }
    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
    private List<ORGID> ORGLIST;
    public List<ORGID> getORGLIST() {
        return ORGLIST;
    }
    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show here
     * too.
     */
    public void setORGLIST(List<ORGID> ORGLIST) {
        this.ORGLIST = ORGLIST;
    }
}
