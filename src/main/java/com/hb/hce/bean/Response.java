/*
 * Common reply fields that other reply classes extend, where a fresh instance holds respCode 0 and
 * respReason null until they are set.
 */
package com.hb.hce.bean;

/**
 * 服务端应答的公共部分
 */
public class Response {
    public int respCode;
    public String respReason;
}
