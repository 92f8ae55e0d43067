/*
 * Computes the pixel rectangle of every key for each keyboard variant. A factory method builds an
 * instance: the constructor fixes where the key area starts, the row height and the top-bar views.
 * The factory then sets unit and adds cells row by row through characters, key, topKeys or
 * numberPad. The order of these calls is the order of the cells. unit starts at 0, so it must be
 * set before any characters call.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 各键盘的按键格子，按 KeyUtils.getKeyIndex 的下标顺序排列（同样的行高与键宽取整），以及顶部的标志与完成按钮。
 * 一级键盘的按键区域从 NumberKeyboard.NUMBERKEYBOARD_COORDINATES_Y[0] 开始，二级键盘的从
 * NumberKeyboard2.NUMBERKEYBOARD_COORDINATES_Y[2] 开始，其上的标题栏里有两个切换键。
 */
public class KeyboardLayout {

    static class Cell {
        final int code;
        final String label;
        final Rect rect;

        Cell(int code, String label, Rect rect) {
            this.code = code;
            this.label = label;
            this.rect = rect;
        }
    }

    /**
     * Every keyboard has four key rows below its top bar.
     */
    private static final int ROWS = 4;

    final boolean completeKeyboard2;
    final List<Cell> cells = new ArrayList<Cell>();
    final TopView logo;
    final TopView hideKeyboardView;
    private final int width;
    private final int top;
    private final int keyHeight;
    /**
     * The width of one key in px; each factory sets it before it adds character keys.
     */
    private int unit;

    private KeyboardLayout(boolean completeKeyboard2, int width, int height) {
        this.completeKeyboard2 = completeKeyboard2;
        this.width = width;
        if (completeKeyboard2) {
            // Second-level example: a keyboard 960 px high gets top = (int)(0.1587 * 960) = 152
            // and rows of (960 - 152) / 4 = 202 px.
            top = (int) (KeyboardParameters.NumberKeyboard2.NUMBERKEYBOARD_COORDINATES_Y[2] * height);
            logo = new TopView(width / 2f, 0, width * 0.5f, top, TopView.Type.TEXT, KeyboardParameters.LABEL_TITLE);
            hideKeyboardView = new TopView(width * 0.93f, 0, width * 0.14f, top, TopView.Type.TEXT,
                    KeyboardParameters.LABEL_DONE);
        } else {
            top = (int) (KeyboardParameters.NumberKeyboard.NUMBERKEYBOARD_COORDINATES_Y[0] * height);
            // First-level example: on a keyboard 1080 px wide and 960 px high, top is 134. The
            // logo is an 80.4 px square at x 499.8, y 26.8, centered across the width.
            logo = new TopView((width - top * 0.6f) / 2f, top * 0.2f, top * 0.6f, top * 0.6f, TopView.Type.IMAGE,
                    KeyboardParameters.ICON_LOGO);
            hideKeyboardView = new TopView(width * 0.9f, 0, width * 0.1f, top, TopView.Type.TEXT,
                    KeyboardParameters.LABEL_DONE);
        }
        // Integer division drops the remainder, so the last row can end a few pixels above the
        // bottom: 134 + 4 * 206 = 958 of 960.
        keyHeight = (height - top) / ROWS;
    }

    /** 一个键，从 left 到 right（px），在第 row 行 */
    private void key(int code, String label, int left, int right, int row) {
        // Rows stack down from top with no space between them; the gap is applied later, in Key's
        // drawn area.
        cells.add(new Cell(code, label, new Rect(left, top + row * keyHeight, right, top + (row + 1) * keyHeight)));
    }

    /** 一排宽度为 1 个键宽的字符键，从 startUnits 个键宽处开始 */
    private void characters(String characters, float startUnits, int row) {
        // A half-unit start, as in the asdfghjkl row, is 0.5 * 108 = 54 px on a 1080 px keyboard.
        int left = (int) (startUnits * unit);
        for (int i = 0; i < characters.length(); i++) {
            // The char widens to its int value, which becomes the code; the label is the same char
            // as a string.
            key(characters.charAt(i), String.valueOf(characters.charAt(i)), left, left + unit, row);
            left += unit;
        }
    }

    /** 二级键盘标题栏里的两个切换键 */
    private void topKeys(int firstCode, String firstLabel, int secondCode, String secondLabel) {
        // On a 1080 px keyboard each switch key is 149 px wide and spans the full height of the
        // title bar.
        int w = (int) (0.1387f * width);
        cells.add(new Cell(firstCode, firstLabel, new Rect(0, 0, w, top)));
        cells.add(new Cell(secondCode, secondLabel, new Rect(w, 0, 2 * w, top)));
    }

    /** 3 x 4 的数字键盘，左下角为 bottomLeftCode 的功能键 */
    private KeyboardLayout numberPad(int bottomLeftCode, String bottomLeftLabel, int deleteCode) {
        // A width of 1080 gives 360 px keys. The delete key runs to width, so it takes up any
        // remainder.
        unit = width / 3;
        characters("123", 0, 0);
        characters("456", 0, 1);
        characters("789", 0, 2);
        key(bottomLeftCode, bottomLeftLabel, 0, unit, 3);
        characters("0", 1, 3);
        key(deleteCode, null, 2 * unit, width, 3);
        return this;
    }

    public static KeyboardLayout newCompleteKeyboard1Letter(int width, int height) {
        KeyboardLayout l = new KeyboardLayout(false, width, height);
        int u = l.unit = width / 10;
        l.characters("qwertyuiop", 0, 0);
        l.characters("asdfghjkl", 0.5f, 1);
        l.key(-2, null, 0, 3 * u / 2, 2);
        l.characters("zxcvbnm", 1.5f, 2);
        // On 1080 px the caps key covers 0 to 162, the letters 162 to 918 and delete 918 to 1080.
        l.key(-5, null, 3 * u / 2 + 7 * u, width, 2);
        l.key(-3, KeyboardParameters.LABEL_SYMBOL, 0, 5 * u / 2, 3);
        // The space bar takes the middle of the row, 270 to 810 on 1080 px, between the symbol and
        // number keys.
        l.key(-9, null, 5 * u / 2, width - 5 * u / 2, 3);
        l.key(-7, KeyboardParameters.LABEL_NUMBER, width - 5 * u / 2, width, 3);
        return l;
    }

    public static KeyboardLayout newCompleteKeyboard1Symbol(int width, int height) {
        KeyboardLayout l = new KeyboardLayout(false, width, height);
        int u = l.unit = width / 10;
        l.characters("!@#$%^&*()", 0, 0);
        l.characters("-_=+[]{}\\|", 0, 1);
        l.characters(";:'\",.<>", 0, 2);
        l.key(-5, null, 8 * u, width, 2);
        l.characters("/?~`", 0, 3);
        // On 1080 px the bottom row is /?~` from 0 to 432, number from 702 to 864 and letter from
        // 864 to 1080, which leaves 432 to 702 for the space key added below.
        l.key(-7, KeyboardParameters.LABEL_NUMBER, 13 * u / 2, 8 * u, 3);
        l.key(-6, KeyboardParameters.LABEL_LETTER, 8 * u, width, 3);
        // 空格键不响应按键，KeyUtils 也不映射到它，所以排在最后
        l.key(-9, null, 4 * u, 13 * u / 2, 3);
        return l;
    }

    public static KeyboardLayout newCompleteKeyboard1Number(int width, int height) {
        return new KeyboardLayout(false, width, height).numberPad(-6, KeyboardParameters.LABEL_LETTER, -4);
    }

    public static KeyboardLayout newNumberKeyboard(int width, int height) {
        return new KeyboardLayout(false, width, height).numberPad(-1, null, -4);
    }

    public static KeyboardLayout newCompleteKeyboard2Letter(int width, int height) {
        KeyboardLayout l = new KeyboardLayout(true, width, height);
        int u = l.unit = width / 10;
        l.topKeys(-10, KeyboardParameters.LABEL_SYMBOL, -11, KeyboardParameters.LABEL_NUMBER);
        l.characters("1234567890", 0, 0);
        l.characters("qwertyuiop", 0, 1);
        l.characters("asdfghjkl", 0, 2);
        // This second-level space key fills the last unit to the right of the nine letters.
        l.key(-13, null, 9 * u, width, 2);
        l.key(-14, null, 0, 3 * u / 2, 3);
        l.characters("zxcvbnm", 1.5f, 3);
        l.key(-5, null, 3 * u / 2 + 7 * u, width, 3);
        return l;
    }

    public static KeyboardLayout newCompleteKeyboard2Symbol(int width, int height) {
        KeyboardLayout l = new KeyboardLayout(true, width, height);
        int u = l.unit = width / 10;
        l.topKeys(-12, KeyboardParameters.LABEL_LETTER, -11, KeyboardParameters.LABEL_NUMBER);
        l.characters("!@#$%^&*()", 0, 0);
        l.characters("-_=+[]{}\\|", 0, 1);
        l.characters(";:'\",.<>/?", 0, 2);
        l.characters("~`", 0, 3);
        // The cast truncates 8.43 * 108 = 910.44 to 910. Both the space key's right edge and the
        // delete key's left edge use 910, so the two keys meet exactly.
        l.key(-13, null, 2 * u, (int) (8.43f * u), 3);
        l.key(-5, null, (int) (8.43f * u), width, 3);
        return l;
    }

    public static KeyboardLayout newCompleteKeyboard2Number(int width, int height) {
        KeyboardLayout l = new KeyboardLayout(true, width, height);
        l.topKeys(-12, KeyboardParameters.LABEL_LETTER, -10, KeyboardParameters.LABEL_SYMBOL);
        // On this pad the bottom-left key is the second-level space key (-13).
        return l.numberPad(-13, null, -4);
    }
}
