/*
 * Remote management session setup body with two String fields, RNS_MsgID and HCELIB_ID, under
 * cardRMSessionSetup.
 */
package com.hb.hce.bean;

/**
 * 收到推送后向远程管理地址取业务数据的请求
 */
public class HCEHandlePushRequest {
    public CardRMSessionSetup cardRMSessionSetup;

    public static final class CardRMSessionSetup {
        public String RNS_MsgID;
        public String HCELIB_ID;
    }
}
