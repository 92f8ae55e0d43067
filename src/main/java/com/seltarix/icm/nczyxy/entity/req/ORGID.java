/*
 * Wraps one ORGID String fixed at construction, since the class offers a getter but no setter.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * One organisation of OrgDelReq's ORGLIST.
 */
public class ORGID implements Serializable {
    private String ORGID;

    public ORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    public String getORGID() {
        return ORGID;
    }
}
