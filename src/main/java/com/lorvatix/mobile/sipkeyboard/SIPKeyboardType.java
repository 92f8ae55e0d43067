/*
 * Lists the three top-level layouts: two complete variants and a number keyboard.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.utils.annotation.DoNotStrip;

/**
 * 键盘类型
 */
@DoNotStrip
public enum SIPKeyboardType {
    SIP_KEYBOARD_TYPE_COMPLETE1, SIP_KEYBOARD_TYPE_COMPLETE2, SIP_KEYBOARD_TYPE_NUMBER
}
