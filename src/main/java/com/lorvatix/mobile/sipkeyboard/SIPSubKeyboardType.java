/*
 * Lists the three sub-keyboard kinds: letters, numbers and symbols.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.utils.annotation.DoNotStrip;

/**
 * 子键盘类型
 */
@DoNotStrip
public enum SIPSubKeyboardType {
    SUB_KEYBOARD_TYPE_LETTER, SUB_KEYBOARD_TYPE_NUMBER, SUB_KEYBOARD_TYPE_SYMBOL
}
