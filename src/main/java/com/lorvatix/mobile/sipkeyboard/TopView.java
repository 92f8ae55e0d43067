/*
 * A fixed rectangle with a type and a content string for the keyboard's top bar, placed in pixels
 * by KeyboardLayout. Only the content can change, through the package-private setIcon that
 * KeyboardModel.setTitleAttribute calls.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * 键盘顶部区域的标志（logo / 标题）与收起键盘按钮。IMAGE 的 icon 为 Base64 图片，TEXT 的 icon 为文字
 */
public class TopView {

    public enum Type {
        IMAGE, TEXT
    }

    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final Type type;
    /**
     * Not final so that a second-level title can replace the text after construction.
     */
    private String icon;

    public TopView(float x, float y, float width, float height, Type type, String icon) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Type getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }
}
