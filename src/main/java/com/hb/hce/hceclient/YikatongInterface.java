package com.hb.hce.hceclient;

/**
 * 应用向 YikatongClient 登记的接口
 */
public interface YikatongInterface {
}
