/*
 * The three screen states that PBOCData.getScreenState reports, from off to unlocked.
 */
package com.hb.hce.util.pbocutil;

/**
 * 屏幕状态：关闭、点亮(锁屏)、用户已解锁
 */
public enum ScreenState {
    SCREEN_OFF, SCREEN_ON, USER_PRESENT
}
