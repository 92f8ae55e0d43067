/*
 * Modes for producing a session key, each carrying its numeric mode code in value; the codes are
 * 0, 1, 2 and 5, with no 3 or 4.
 */
package com.seltarix.enc.hsm.enums;

/**
 * @description: 会话密钥产生模式
 **/
public enum SessionKeyType {
    NO_SESSION_KEY(0),
    MODE_1(1),
    MODE_2(2),
    MODE_5(5);

    public Integer value;

    private SessionKeyType(int code) {
        value = code;
    }
}
