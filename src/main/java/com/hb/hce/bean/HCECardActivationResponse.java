/*
 * Activation reply that carries only the common code and reason, and its check looks at respCode
 * alone.
 */
package com.hb.hce.bean;

/**
 * 云卡激活应答
 */
public class HCECardActivationResponse extends Response {

    public boolean validateData() {
        return respCode != 0;
    }
}
