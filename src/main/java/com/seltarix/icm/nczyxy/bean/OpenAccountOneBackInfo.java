/*
 * A serializable bean of four strings, rsCode, rsMsg, reqUrl and reqMsg, each stored and returned
 * unchanged. Nothing checks rsCode before the others are read, so any of them may be null whatever
 * its value.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/**
 * Answer of applyToken.
 */
public class OpenAccountOneBackInfo implements Serializable {
    private String rsCode;
    public String getRsCode() {
        return rsCode;
    }
    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }
    private String reqUrl;
    public String getReqUrl() {
        return reqUrl;
    }
    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }
    private String reqMsg;
    public String getReqMsg() {
        return reqMsg;
    }
    public void setReqMsg(String reqMsg) {
        this.reqMsg = reqMsg;
    }
    private String rsMsg;
    public String getRsMsg() {
        return rsMsg;
    }
    public void setRsMsg(String rsMsg) {
        this.rsMsg = rsMsg;
    }
}
