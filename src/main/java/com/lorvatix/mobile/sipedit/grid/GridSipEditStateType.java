/*
 * The direction of a one-character change in a grid secure input.
 */
package com.lorvatix.mobile.sipedit.grid;

/**
 * 输入框内容变化的类型：输入了一个字符，或删除了一个字符
 */
public enum GridSipEditStateType {
    INPUT, DELETE
}
