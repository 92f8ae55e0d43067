/*
 * Keeps one lazily created CardIssue handle that every caller of getConnection shares. It is built
 * from a properties file on the classpath, or from an inline configuration string if that attempt
 * fails.
 */
package com.seltarix.enc.hsm.util;

import cn.tass.exceptions.TAException;
import cn.tass.hsmApi.financial.CardIssue;

/**
 * @ClassName: HsmConnection
 */
public class HsmConnection {

    private static CardIssue api=null;

    private HsmConnection(){}

    /**
     * 获取密码机链接
     * @throws TAException 错误
     * @return 密码机链接
     */
    public static Object getConnection() throws TAException {
        if (api==null){
            try {
                // getResource returns null when the file is absent, so the exception from getFile
                // is caught and the fallback below runs.
                api = new CardIssue(HsmConnection.class.getResource("/encHsmTassConn.properties").getFile());
            }catch (Exception e){
                e.printStackTrace();
            }
            if (api==null) {
                api = new CardIssue("{[LOGGER];logsw=error;logPath=D:\\dp\\tass;[HOST 1];hsmModel=SJJ1310;host=192.168.110.242;port=8018;}");
            }
        }
        return api;
    }
}
