/*
 * Constants shared by the layout and drawing code: ARGB colors, text sizes in sp, the key gap in
 * px, labels, Base64 icons, and the top-bar proportions that KeyboardLayout multiplies by the
 * keyboard height. Two text sizes are mutable static fields that KeyboardModel writes, so their
 * values are shared across the whole process.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * 键盘的颜色、字号、布局比例与按键图标
 */
public class KeyboardParameters {

    /**
     * Every color here is an opaque ARGB int with alpha 0xFF.
     */
    public static final int KEYBOARD_BACKGROUND_COLOR = 0xFFD1D5DB;
    public static final int KEYBOARD_BACKGROUND_DOWN_COLOR = 0xFFE5E7EB;
    public static final int KEYBOARD_TOPLINE_COLOR = 0xFF9CA3AF;
    public static final int COLOR_BACKGROUND_BORDER = 0xFF6B7280;
    public static final int KEY_LOGO_TEXT_COLOR = 0xFF374151;
    public static final int KEY_LOGO2_TEXT_COLOR = 0xFF111827;
    public static final int KEY_ENTER_TEXT_COLOR = 0xFF1D4ED8;
    public static final int KEY_ENTER2_TEXT_COLOR = 0xFF1D4ED8;

    /** 按键底色：字符键、功能键、按下 */
    public static final int KEY_NORMAL_COLOR = 0xFFFFFFFF;
    public static final int KEY_FUNCTION_COLOR = 0xFFB8BEC7;
    public static final int KEY_PRESSED_COLOR = 0xFF9CA3AF;
    public static final int KEY_TEXT_COLOR = 0xFF111827;

    /** 按键文字字号（sp） */
    public static final float KEY_TEXT_SIZE = 22f;
    public static final float KEY_TEXT2_SIZE = 20f;
    public static final float KEY_FUNCTION_TEXT_SIZE = 16f;

    /** 二级键盘的标题与完成按钮字号（sp），由 setTitleAttribute / setDoneKeyAttribute 设置 */
    public static float KEY_TEXT_LOGO2_SIZE = 16f;
    /**
     * Not final: a value set from any model applies to every keyboard drawn after it.
     */
    public static float KEY_TEXT_ENTER2_SIZE = 16f;

    /** 按键之间的间隔（px） */
    public static final int KEY_GAP = 6;

    public static final String LABEL_DONE = "Done";
    public static final String LABEL_TITLE = "Secure keyboard";
    public static final String LABEL_LETTER = "ABC";
    public static final String LABEL_SYMBOL = "#+=";
    public static final String LABEL_NUMBER = "123";

    /** 按键图标的占位图（纯色方块 PNG 的 Base64） */
    public static final String ICON_CAPS = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mNIKGjAihiGlgQAyqhUAdeH9lEAAAAASUVORK5CYII=";
    public static final String ICON_CAPS_ON = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mNQTX6NFTEMLQkADGRcwbWCQf4AAAAASUVORK5CYII=";
    public static final String ICON_DELETE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4o6aGFTEMLQkAF/tKAVIwUJgAAAAASUVORK5CYII=";
    public static final String ICON_SPACE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOYs3g9VsQwtCQAPNh7gT5FnPgAAAAASUVORK5CYII=";
    public static final String ICON_LOGO = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMQW+yFFTEMLQkAQD9AwY2iSUcAAAAASUVORK5CYII=";

    /**
     * 一级键盘：[0] 为顶部标志栏的下边（占键盘高度的比例），按键区域从这里开始
     */
    public static class NumberKeyboard {
        /**
         * 0.14 of a 960 px keyboard gives a top bar of 134 px.
         */
        public static final float[] NUMBERKEYBOARD_COORDINATES_Y = { 0.14f };
    }

    /**
     * 二级键盘：[0] 顶边，[1] 标题栏中线，[2] 标题栏下边（按键区域从这里开始）
     */
    public static class NumberKeyboard2 {
        /**
         * Index 2 sets where the keys start: 0.1587 of 960 px is 152 px.
         */
        public static final float[] NUMBERKEYBOARD_COORDINATES_Y = { 0f, 0.0794f, 0.1587f };
    }
}
