/*
 * A serializable bean pairing an rsCode string with a list of AVDListInfo entries. The list is
 * stored as given and is null until set.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;
import java.util.List;

public class AVDListInfoRsp implements Serializable {
    private String rsCode;

    public String getRsCode() {
        return rsCode;
    }

    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }
    private List<AVDListInfo> list;

    public List<AVDListInfo> getList() {
        return list;
    }

    public void setList(List<AVDListInfo> list) {
        this.list = list;
    }
}
