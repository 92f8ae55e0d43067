/*
 * A small view that shows an enlarged copy of the pressed key's character inside a rounded box.
 * onMeasure takes its size from the current key, and onDraw draws the box and the label. setKey
 * swaps the key and the case flag and asks for a redraw.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 按键预览：按下字符键时在键上方放大显示的字符
 */
public class KeyPreview extends View {

    private final int keyboardWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Key key;
    private boolean upperCase;

    public KeyPreview(Context context, Key key, int keyboardWidth, boolean upperCase) {
        super(context);
        this.keyboardWidth = keyboardWidth;
        setKey(key, upperCase);
    }

    public void setKey(Key key, boolean upperCase) {
        this.key = key;
        this.upperCase = upperCase;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 比按键宽一半、高一倍，且不超过键盘宽度
        setMeasuredDimension((int) Math.min(key.getWidth() * 1.5f, keyboardWidth), (int) (key.getHeight() * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(KeyboardParameters.KEY_NORMAL_COLOR);
        canvas.drawRoundRect(bounds, 16f, 16f, paint);
        paint.setColor(KeyboardParameters.COLOR_BACKGROUND_BORDER);
        paint.setStyle(Paint.Style.STROKE);
        // The border is stroked over the filled box using the same rounded rectangle. The style
        // goes back to FILL below so the text and the next draw's fill are not outlined.
        canvas.drawRoundRect(bounds, 16f, 16f, paint);
        paint.setStyle(Paint.Style.FILL);
        String label = key.getLabel();
        // Keys that show only an icon have no label, so only the box is drawn for them.
        if (label != null) {
            paint.setColor(KeyboardParameters.KEY_TEXT_COLOR);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(key.selectTextSize(getContext()) * 1.5f);
            // The y coordinate is the text baseline, so the glyphs sit just above the vertical
            // center.
            canvas.drawText(upperCase ? label.toUpperCase() : label, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
