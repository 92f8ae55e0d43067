/*
 * One keyboard key. It holds a code, a label, an icon, a touch rectangle and two backgrounds, and
 * answers the drawing questions: the area to draw, the icon, the typeface and the text size. The
 * drawn area is rect shrunk by half the gap on each side. The pressed flag set by onPressed and
 * onReleased changes the background only when animation is requested.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.lorvatix.mobile.utils.DisplayUtils;
import com.lorvatix.mobile.utils.DrawableUtils;

/**
 * 一个按键。code 不小于 0 的是字符键（code 为字符值），-1 到 -15 是功能键：
 * -1 标志，-2/-14 大小写，-3/-10 符号，-4/-5 删除，-6/-12 返回字母，-7/-11 数字，-8 完成，-9/-13 空格。
 * rect 是按键所占的格子（触摸区域），x/y/width/height 是去掉间隔后绘制的区域。
 */
public class Key {

    /**
     * Not final because setCharacter replaces a character key's code when the keys are shuffled.
     */
    private int code;
    private String label;
    private String icon;
    private final Rect rect;
    private final int horizontalGap;
    private float keyTextSize;
    private final int keyTextColor;
    private final boolean functionKey;
    private final Drawable normalBackground;
    private final Drawable pressedBackground;
    private boolean pressed;

    public Key(int code, String label, String icon, Rect rect, int horizontalGap, float keyTextSize,
            int keyTextColor, int backgroundColor) {
        this.code = code;
        this.label = label;
        this.icon = icon;
        this.rect = rect;
        this.horizontalGap = horizontalGap;
        this.keyTextSize = keyTextSize;
        this.keyTextColor = keyTextColor;
        // Set once in the constructor, so a key stays a function key or a character key for its
        // whole life; this flag selects the bold typeface.
        this.functionKey = code < 0;
        // 标志键、空格键（画圆角边框）与二级键盘标题栏里的切换键没有底色
        if (code == -1 || code == -9 || code == -10 || code == -11 || code == -12) {
            normalBackground = null;
            pressedBackground = null;
        } else {
            normalBackground = DrawableUtils.makeShapeDrawable(backgroundColor, 0);
            pressedBackground = DrawableUtils.makeShapeDrawable(KeyboardParameters.KEY_PRESSED_COLOR, 0);
        }
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** 字符键换成另一个字符（打乱键盘时） */
    void setCharacter(String character) {
        this.label = character;
        // The code becomes the int value of the first char, so "a" gives 97; an empty string
        // throws StringIndexOutOfBoundsException.
        this.code = character.charAt(0);
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    void setKeyTextSize(float keyTextSize) {
        this.keyTextSize = keyTextSize;
    }

    public float getX() {
        // With rect left 100, width 108 and gap 6, the key is drawn from x 103 with width 102,
        // leaving 3 px on each side.
        return rect.left + horizontalGap / 2f;
    }

    public float getY() {
        return rect.top + horizontalGap / 2f;
    }

    public float getWidth() {
        return rect.width() - horizontalGap;
    }

    public float getHeight() {
        return rect.height() - horizontalGap;
    }

    public float getHorizontalGap() {
        return horizontalGap;
    }

    public Rect getRect() {
        return rect;
    }

    public int getAlpha() {
        return 255;
    }

    public int getKeyTextColor() {
        return keyTextColor;
    }

    public float getKeyTextSize() {
        return keyTextSize;
    }

    public boolean isNeedTouchFeedback() {
        // Every key except the logo key (-1) gives touch feedback.
        return code != -1;
    }

    public void onPressed() {
        pressed = true;
    }

    public void onReleased() {
        pressed = false;
    }

    /**
     * 带按键动画时按下的键换成按下的底色
     */
    public Drawable selectBackgroundDrawable(boolean withAnimation) {
        // Keys built without backgrounds get null here, pressed or not.
        return withAnimation && pressed ? pressedBackground : normalBackground;
    }

    /**
     * 按键图标（Base64 图片），大小写键按当前大小写取图标
     */
    public String selectIcon(boolean withAnimation, boolean upperCase) {
        if (code == -2 || code == -14) {
            // Both caps keys ignore the stored icon and choose one by the current case.
            return upperCase ? KeyboardParameters.ICON_CAPS_ON : KeyboardParameters.ICON_CAPS;
        }
        return icon;
    }

    public float selectTextSize(Context context) {
        // The stored size is in sp and is converted with the device display metrics, so the user's
        // font scale applies.
        return DisplayUtils.spToPx(context, keyTextSize);
    }

    public Typeface selectTypeface() {
        return functionKey ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public int selectTextColor() {
        return keyTextColor;
    }
}
