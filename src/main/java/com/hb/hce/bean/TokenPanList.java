/*
 * Token PAN list shared by the pause, resume and delete replies, plus a package-private non-empty
 * check.
 */
package com.hb.hce.bean;

/**
 * 暂停、恢复、删除云卡推送共用的云卡列表
 */
public class TokenPanList {
    public String[] tokenPans;
    public String activationProofURL;

    static boolean isValid(TokenPanList list) {
        // A null list, a null array or a zero-length array all fail, and the entries are not
        // checked, so an array holding one null entry still passes.
        return list != null && list.tokenPans != null && list.tokenPans.length > 0;
    }
}
