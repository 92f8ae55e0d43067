/*
 * Callbacks a grid secure input sends to its owner: input complete, each one-character change, the
 * done key, keyboard show and hide with its height, and back presses.
 */
package com.lorvatix.mobile.sipedit.grid;

/**
 * GridSipEditText 的事件回调
 */
public interface GridSipEditTextDelegator {

    /** 所有格子都已输入 */
    void onInputComplete(GridSipEditText editText);

    void onTextSizeChange(GridSipEditStateType type);

    /** 完成键按下 */
    void afterClickDown(GridSipEditText editText);

    void beforeKeyboardShow(GridSipEditText editText, int keyboardHeight);

    void afterKeyboardHidden(GridSipEditText editText, int keyboardHeight);

    /** 键盘显示时按下返回键 */
    void onBackPressed(GridSipEditText editText);
}
