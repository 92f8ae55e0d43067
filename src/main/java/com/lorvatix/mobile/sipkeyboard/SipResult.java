/*
 * A mutable pair of strings: an encrypted input and an encrypted client random value. Both are
 * null until their setters run.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * 加密结果：加密后的输入与加密后的客户端随机数
 */
public class SipResult {

    private String encryptInput;
    private String encryptRandomNum;

    public String getEncryptInput() {
        return encryptInput;
    }

    public void setEncryptInput(String encryptInput) {
        this.encryptInput = encryptInput;
    }

    public String getEncryptRandomNum() {
        return encryptRandomNum;
    }

    public void setEncryptRandomNum(String encryptRandomNum) {
        this.encryptRandomNum = encryptRandomNum;
    }
}
