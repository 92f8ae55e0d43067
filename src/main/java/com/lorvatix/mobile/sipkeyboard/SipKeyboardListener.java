/*
 * Callbacks SipKeyboard sends to its owner. SipEditText declares that it implements them but
 * leaves each one to its subclasses.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * SipKeyboard 的回调
 */
public interface SipKeyboardListener {

    void onInsertCharacters(String characters);

    void onLastCharacterDeleted();

    /** 完成键按下，键盘已收起 */
    void afterClickDown();

    void onKeyboardShown();

    void onKeyboardDismiss();
}
