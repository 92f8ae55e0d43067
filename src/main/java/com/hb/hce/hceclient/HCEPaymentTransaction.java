package com.hb.hce.hceclient;

/**
 * 付款交易(标记接口)
 */
public interface HCEPaymentTransaction {
}
