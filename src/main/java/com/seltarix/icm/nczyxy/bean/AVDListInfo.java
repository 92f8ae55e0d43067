/*
 * A serializable bean of two strings, advPath and advLink, with plain getters and setters;
 * AVDListInfoRsp holds a list of these.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class AVDListInfo implements Serializable {
    private String advPath;

    public String getAdvPath() {
        return advPath;
    }

    public void setAdvPath(String advPath) {
        this.advPath = advPath;
    }
    private String advLink;

    public String getAdvLink() {
        return advLink;
    }

    public void setAdvLink(String advLink) {
        this.advLink = advLink;
    }
}
