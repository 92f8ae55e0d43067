package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/** The result head of the load and TSM replies: code ("B0000" = ok) and its text. */
public class RspnInfo implements Serializable {
    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
