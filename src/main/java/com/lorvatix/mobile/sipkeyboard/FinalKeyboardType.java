/*
 * Names the seven concrete keyboards. SipParams starts on NUMBER_KEYBOARD, and KeyboardModel
 * treats the three COMPLETE_KEYBOARD2 values as second-level.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.utils.annotation.DoNotStrip;

/**
 * 具体键盘：一级全功能键盘（字母、符号、数字）、二级全功能键盘（字母、符号、数字）与数字小键盘
 */
@DoNotStrip
public enum FinalKeyboardType {
    COMPLETE_KEYBOARD1_LETTER, COMPLETE_KEYBOARD1_SYMBOL, COMPLETE_KEYBOARD1_NUMBER,
    COMPLETE_KEYBOARD2_LETTER, COMPLETE_KEYBOARD2_SYMBOL, COMPLETE_KEYBOARD2_NUMBER,
    NUMBER_KEYBOARD
}
