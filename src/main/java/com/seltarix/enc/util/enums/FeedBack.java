package com.seltarix.enc.util.enums;

/**
 * 反馈模式, name() 即 JCA 模式名
 */
public enum FeedBack {
    ECB, CBC
}
