/*
 * Holds a status string and a msg text; status has a getter and a setter, while msg has only a
 * getter.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class SMSVCodeRsp implements Serializable {
    private String status;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
