/*
 * Holds two strings, resources and orgId, each null until its setter runs; nothing here parses or
 * checks them, so any text passes through.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class PayChannelReq implements Serializable {
    private String resources;

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
