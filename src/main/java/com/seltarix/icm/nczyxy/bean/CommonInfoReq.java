package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** An envelope {url, params} for the server calls that name a sub-operation. */
public class CommonInfoReq<T> implements Serializable {
    private String url;
    private T params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
