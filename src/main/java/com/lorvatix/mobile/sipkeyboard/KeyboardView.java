/*
 * Paints a keyboard described by a KeyboardModel: a top logo area, an optional hide view, and each
 * key's background, label and icon. Callers mark what needs repainting through invalidateAllKeys,
 * invalidateKey, invalidateLogo and the case switches, which set flags or queue keys in a shared
 * set. onDraw later consumes these requests in onDrawKeyboard, which clears them all. On a
 * hardware-accelerated canvas drawing goes straight to the screen; otherwise it is rendered into
 * an off-screen ARGB bitmap the size of the view, copied to the screen and freed on detach. Each
 * key is drawn after translating the canvas to its origin, so label and icon placement use
 * key-local coordinates.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatix.mobile.utils.DisplayUtils;
import com.lorvatix.mobile.utils.DrawableUtils;
import com.lorvatix.mobile.utils.TypefaceUtils;

import java.util.HashSet;
import java.util.Set;

public class KeyboardView extends View {

    private static final String TAG = "KeyboardView";

    /**
     * Upper bound on a label's width as a fraction of its key's width; onDrawKeyTopVisual shrinks
     * the text size until the label fits, so a 100 px key allows 90 px of text.
     */
    private static final float MAX_LABEL_RATIO = 0.90f;

    /**
     * Icon height as a fraction of key height for code -1 on layouts other than complete keyboard
     * 2; that icon is square.
     */
    private static final float PANDAHEIGHTSCALE = 0.4f;

    private static final float WIDTHSCALE = 0.52f;

    /**
     * Base icon height fraction of key height; default icons use 1.5 times the truncated value, so
     * a 100 px key gives (int)45 * 3 / 2 = 67 px with integer division.
     */
    private static final float HEIGHTSCALE = 0.45f;

    private static final float SPACEHEIGHTSCALE = 0.6f;

    private static final float DIG_DELETE_HEIGHTSCALE = 0.33f;

    /**
     * Complete-keyboard-2 sizing: each *_SCALE2 is an icon height as a fraction of key height, and
     * the matching *_RATIO2 multiplies that height to get the width, e.g. a 100 px key with code
     * -14 gives an icon 35 px high and 42 px wide.
     */
    private static final float CAPS_HEIGHT_SCALE2 = 0.3529f;

    private static final float CAPS_WIDTH_HEIGHT_RATIO2 = 1.2222f;

    private static final float SPACE_HEIGHT_SCALE_SMALL2 = 0.0907f;

    private static final float SPACE_WIDTH_HEIGHT_RATIO_SMALL2 = 6.8581f;

    private static final float SPACE_HEIGHT_SCALE_BIG2 = 0.0907f;

    private static final float SPACE_WIDTH_HEIGHT_RATIO_BIG2 = 11.074f;

    private static final float DELETE_HEIGHT_SCALE_COMPLETE2 = 0.3529f;

    private static final float DELETE_WIDTH_HEIGHT_RATIO_COMPLETE2 = 1.662f;

    /**
     * Layout being drawn; it is null until setKeyboard, and while it is null onMeasure keeps the
     * default size and onDrawKeyboard draws nothing.
     */
    protected KeyboardModel keyboard;

    private final Paint paint = new Paint();

    /**
     * Canvas wrapping offScreenBuffer, used only for software-rendered canvases; the bitmap is
     * replaced whenever the view size changes.
     */
    private Canvas offScreenCanvas = new Canvas();
    private Bitmap offScreenBuffer;

    /**
     * Set by invalidateAllKeys and cleared after each onDrawKeyboard; while it is set,
     * invalidateKey and invalidateLogo return early because a full repaint is already pending.
     */
    private boolean needInvalidateAllKeys = false;
    private boolean needInvalidateLogo = false;

    /**
     * Keys waiting for a partial repaint; guarded by this object's monitor because invalidateKey
     * can run off the main thread while the synchronized onDrawKeyboard iterates and clears the
     * set.
     */
    private Set<Key> invalidatedKeys = new HashSet<Key>();

    /**
     * Reused for each partially redrawn key so no Rect is allocated per key.
     */
    private Rect clipRect = new Rect();

    /**
     * Label case applied when drawing; changing it repaints every key.
     */
    private boolean upperCase = false;

    private final Paint paintBounds = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBackgroundDown = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTopLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context) {
        this(context, null);
    }

    private void init() {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Paint for the key border
        paintBounds.setStyle(Paint.Style.STROKE);
        paintBounds.setStrokeWidth(2);
        paintBounds.setColor(KeyboardParameters.COLOR_BACKGROUND_BORDER);

        paintBackgroundDown.setColor(KeyboardParameters.KEYBOARD_BACKGROUND_DOWN_COLOR);
        paintBackgroundDown.setStyle(Paint.Style.FILL);

        paintTopLine.setColor(KeyboardParameters.KEYBOARD_TOPLINE_COLOR);
        paintTopLine.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
    }

    /**
     * requestLayout is needed because the measured size comes from the new model's occupied width
     * and height.
     */
    public void setKeyboard(KeyboardModel keyboard) {
        this.keyboard = keyboard;
        invalidateAllKeys();
        requestLayout();
    }

    /**
     * Queued single keys are dropped because the full repaint covers them; invalidate() requires
     * the main thread.
     */
    public void invalidateAllKeys() {
        synchronized (this) {
            invalidatedKeys.clear();
        }
        needInvalidateAllKeys = true;
        invalidate();
    }

    /**
     * Queues one key and invalidates only its padded rectangle; from a background thread it uses
     * postInvalidate so the request reaches the main thread. Null keys and calls made while a full
     * repaint is pending are ignored.
     */
    public void invalidateKey(Key key) {
        if (needInvalidateAllKeys)
            return;
        if (key == null)
            return;
        synchronized (this) {
            invalidatedKeys.add(key);
        }
        final int left = (int) (key.getX() + getPaddingLeft());
        final int top = (int) (key.getY() + getPaddingTop());
        if (Looper.myLooper() == Looper.getMainLooper())
            invalidate(left, top, (int) (left + key.getWidth()), (int) (key.getHeight() + top));
        else
            postInvalidate(left, top, (int) (left + key.getWidth()), (int) (key.getHeight() + top));
    }

    /**
     * The flag only makes onDraw repaint; because no keys are queued, onDrawKeyboard then takes
     * its full-redraw branch.
     */
    public void invalidateLogo(TopView logo) {
        if (needInvalidateAllKeys)
            return;
        if (logo == null)
            return;
        needInvalidateLogo = true;
        final int left = (int) (logo.getX() + getPaddingLeft());
        final int top = (int) (logo.getY() + getPaddingTop());
        invalidate(left, top, (int) (left + logo.getWidth()), (int) (logo.getHeight() + top));
    }

    /**
     * Returns early if already upper case, so repeated calls cause no repaint.
     */
    public void toUpperCase() {
        if (upperCase)
            return;
        upperCase = true;
        invalidateAllKeys();
    }

    public void toLowerCase() {
        if (!upperCase)
            return;
        upperCase = false;
        invalidateAllKeys();
    }

    /**
     * The default case is lower case.
     */
    public void toDefaultCase() {
        toLowerCase();
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    /**
     * Measured size is the model's occupied area plus padding, whatever the parent's measure specs
     * allow; without a model the default View measurement is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(keyboard.occupiedWidth + getPaddingLeft() + getPaddingRight(),
            keyboard.occupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Releases the bitmap memory; mayAllocateOffScreenBuffer recreates it on the next software
     * draw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        freeOffscreenBuffer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Hardware canvases skip the bitmap cache and are drawn on directly.
        if (canvasIsHarewareAccelerated(canvas)) {
            onDrawKeyboard(canvas);
            return;
        }

        // First review whether we have to allocate a brand new offscreen
        // buffer.
        boolean invalidateAll = needInvalidateLogo || needInvalidateAllKeys || !invalidatedKeys.isEmpty();
        // Any pending request, or a missing buffer, triggers drawing into the buffer; otherwise
        // the last buffered image is copied unchanged.
        if (invalidateAll || offScreenBuffer == null) {
            // When the view has a nonzero size this leaves a buffer of that size, and the
            // full-redraw flag is then forced so the whole keyboard is painted into the bitmap.
            if (mayAllocateOffScreenBuffer()) {
                // Redraw everything into the off-screen buffer.
                needInvalidateAllKeys = true;
                offScreenCanvas.setBitmap(offScreenBuffer);
            }
            onDrawKeyboard(offScreenCanvas);
        }
        // Copied at the view origin because key positions already include padding.
        canvas.drawBitmap(offScreenBuffer, 0, 0, null);
    }

    /**
     * Canvas.isHardwareAccelerated exists from API 11, so older versions are treated as software
     * rendering.
     */
    private static boolean canvasIsHarewareAccelerated(Canvas canvas) {
        return Build.VERSION.SDK_INT >= 11 && canvas.isHardwareAccelerated();
    }

    /**
     * Scales the paint's alpha by a 0–255 factor while keeping its RGB, e.g. paint alpha 200 with
     * key alpha 128 gives 200 * 128 / 255 = 100.
     */
    private static void blendAlpha(Paint paint, int alpha) {
        int a = paint.getAlpha();
        int color = paint.getColor();
        a = a * alpha / 255;
        paint.setARGB(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns false before layout, when width or height is zero, and true when a buffer of the
     * current size exists or has just been created; a size change recycles the old bitmap first.
     */
    private boolean mayAllocateOffScreenBuffer() {
        final int height = getHeight();
        final int width = getWidth();
        if (height == 0 || width == 0) {
            // View's size hasn't been measured and/or laid out.
            return false;
        }
        if (offScreenBuffer != null && offScreenBuffer.getWidth() == width
            && offScreenBuffer.getHeight() == height) {
            return true;
        }
        // Let the off-screen buffer be recreated.
        freeOffscreenBuffer();
        offScreenBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    /**
     * Detaches the bitmap from the canvas on API 14 and later and resets the canvas matrix before
     * recycling, so the canvas no longer points at the recycled bitmap.
     */
    private void freeOffscreenBuffer() {
        if (Build.VERSION.SDK_INT >= 14) {
            offScreenCanvas.setBitmap(null);
        }
        offScreenCanvas.setMatrix(null);
        if (offScreenBuffer != null) {
            offScreenBuffer.recycle();
            offScreenBuffer = null;
        }
    }

    /**
     * Full mode also applies when no keys are queued, for example after invalidateLogo, and always
     * on hardware canvases.
     */
    private synchronized void onDrawKeyboard(Canvas canvas) {
        if (keyboard == null)
            return;

        final boolean hwAccelerated = canvasIsHarewareAccelerated(canvas);
        final Drawable background = getBackground();

        final boolean invalidateAll = needInvalidateAllKeys || invalidatedKeys.isEmpty();
        // Partial mode: each queued key still in the model gets its rectangle cleared to
        // transparent and the background redrawn under a clip, then the key is repainted; all
        // other buffer pixels are kept.
        if (!invalidateAll && !hwAccelerated) {
            // Partially redraw the keyboard.
            for (Key key : invalidatedKeys) {
                if (!keyboard.hasKey(key))
                    continue;

                if (background != null) {
                    final int left = (int) (key.getX() + getPaddingLeft());
                    final int top = (int) (key.getY() + getPaddingTop());
                    clipRect.set(left, top, (int) (key.getWidth() + left), (int) (top + key.getHeight()));
                    canvas.save();
                    canvas.clipRect(clipRect);
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    background.draw(canvas);
                    canvas.restore();
                }

                onDrawKey(canvas, key, paint);
            }
        } else {
            // Only a software buffer is cleared and given the background here; a hardware canvas
            // is drawn on as it is.
            if (!hwAccelerated) {
                if (background != null) {
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    background.draw(canvas);
                }
            }
            // Paint order matters: logo, hide view, then the top line and lower panel, and keys
            // last so they end up on top.
            onDrawLogo(canvas);
            if (keyboard.doneKeyDisplay) {
                onDrawHideView(canvas);
            }
            if (keyboard.isCompleteKeyboard2()) {
                onDrawTopLine(canvas);
                // Fills from 0.1587 of the occupied height down to the bottom, leaving the top
                // band, where logo and hide text are centred, unfilled.
                canvas.drawRect(0, keyboard.occupiedHeight * 0.1587f, keyboard.occupiedWidth,
                    keyboard.occupiedHeight, paintBackgroundDown);
            }

            for (Key key : keyboard.getSortedKeys()) {
                onDrawKey(canvas, key, paint);
            }
        }
        // Clearing every flag here means each request is served by one draw.
        invalidatedKeys.clear();
        needInvalidateAllKeys = false;
        needInvalidateLogo = false;
    }

    private void onDrawTopLine(Canvas canvas) {
        // Drawn half a stroke down so the full line width stays inside the view instead of being
        // cut at y = 0.
        canvas.drawLine(0f, paintTopLine.getStrokeWidth() / 2, keyboard.occupiedWidth, paintTopLine.getStrokeWidth() / 2, paintTopLine);
    }

    /**
     * The logo is either an image built from its icon data and scaled to its area, or text centred
     * horizontally on its x (complete keyboard 2) or on its area's midpoint.
     */
    private void onDrawLogo(Canvas canvas) {
        int areaWidth = (int) keyboard.getLogo().getWidth();
        int areaHeight = (int) keyboard.getLogo().getHeight();
        int x = (int) keyboard.getLogo().getX();
        int y = (int) keyboard.getLogo().getY();
        if (keyboard.getLogo().getType() == TopView.Type.IMAGE) {
            Drawable drawable = DrawableUtils.getDrawablefromBase64Data(keyboard.getLogo().getIcon(),
                areaWidth, areaHeight);
            drawIcon(canvas, drawable, x, y, areaWidth, areaHeight);
        } else {
            if (keyboard.isCompleteKeyboard2()) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(KeyboardParameters.KEY_LOGO2_TEXT_COLOR);
                paint.setTextSize(DisplayUtils.spToPx(getContext(), KeyboardParameters.KEY_TEXT_LOGO2_SIZE));
                // Centres text vertically in the top band: ascent is negative, so subtracting half
                // of ascent and descent moves the baseline below the band's middle, e.g. middle
                // 40, ascent -30, descent 8 gives 40 - 4 + 15 = 51.
                float baseLine = keyboard.occupiedHeight * 0.1587f / 2f - paint.descent() / 2f - paint.ascent() / 2f;
                canvas.drawText(keyboard.getLogo().getIcon(), x, baseLine, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(KeyboardParameters.KEY_LOGO_TEXT_COLOR);
                paint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
                // Baseline is one text size below the area's top, so the glyphs sit just inside
                // it.
                canvas.drawText(keyboard.getLogo().getIcon(),
                    x + (keyboard.getLogo().getWidth()) / 2f, y + paint.getTextSize(), paint);
            }
        }
    }

    /**
     * Same image-or-text handling as onDrawLogo but with the hide view's colors and sizes; only
     * called when doneKeyDisplay is set.
     */
    private void onDrawHideView(Canvas canvas) {
        int areaWidth = (int) keyboard.getHideKeyboardView().getWidth();
        int areaHeight = (int) keyboard.getHideKeyboardView().getHeight();
        int x = (int) keyboard.getHideKeyboardView().getX();
        int y = (int) keyboard.getHideKeyboardView().getY();
        if (keyboard.getHideKeyboardView().getType() == TopView.Type.IMAGE) {
            Drawable drawable = DrawableUtils.getDrawablefromBase64Data(keyboard
                .getHideKeyboardView().getIcon(), areaWidth, areaHeight);
            drawIcon(canvas, drawable, x, y, areaWidth, areaHeight);
        } else {
            if (keyboard.isCompleteKeyboard2()) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(KeyboardParameters.KEY_ENTER2_TEXT_COLOR);
                paint.setTextSize(DisplayUtils.spToPx(getContext(), KeyboardParameters.KEY_TEXT_ENTER2_SIZE));
                float baseLine = keyboard.occupiedHeight * 0.1587f / 2f - paint.descent() / 2f - paint.ascent() / 2f;
                // Uses the same top-band baseline as the logo, centred on the hide view's x by
                // Paint.Align.CENTER.
                canvas.drawText(keyboard.getHideKeyboardView().getIcon(), x, baseLine, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(KeyboardParameters.KEY_ENTER_TEXT_COLOR);
                paint.setTextSize(DisplayUtils.spToPx(getContext(), 18));
                canvas.drawText(keyboard.getHideKeyboardView().getIcon(),
                    keyboard.getHideKeyboardView().getWidth() / 2f + x, y + paint.getTextSize(),
                    paint);
            }
        }
    }

    /**
     * Moves the canvas to the key's padded origin so background, label, icon and border are
     * computed in key-local coordinates; the closing translate undoes it, which every later key
     * relies on.
     */
    private void onDrawKey(Canvas canvas, Key key, Paint paint) {
        final int keyX = (int) (key.getX() + getPaddingLeft());
        final int keyY = (int) (key.getY() + getPaddingTop());
        canvas.translate(keyX, keyY);
        // Backgrounds are drawn only above API 8; selectBackgroundDrawable may return null,
        // leaving the key without one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Drawable bg = key.selectBackgroundDrawable(keyboard.keyWithAnimation);
            if (bg != null) {
                onDrawKeyBackground(canvas, key, bg);
            }
        }
        onDrawKeyTopVisual(canvas, key, paint);
        // Key code -9 gets a rounded border
        if (key.getCode() == -9) {
            onDrawKeyBounds(canvas, key);
        }
        canvas.translate(-keyX, -keyY);
    }

    /**
     * Fits the drawable inside the key keeping its aspect ratio and centres it, e.g. a 100x50 key
     * with a 40x40 drawable: ratio min(2.5, 1.25) = 1.25, giving 50x50 at x 25, y 0. Drawables
     * without an intrinsic size are stretched over the whole key.
     */
    private void onDrawKeyBackground(Canvas canvas, Key key, Drawable bg) {
        int w = (int) key.getWidth();
        int h = (int) key.getHeight();

        int bgWidth = bg.getIntrinsicWidth();
        int bgHeight = bg.getIntrinsicHeight();

        int drawableX = 0;
        int drawableY = 0;
        int drawableWidth = w;
        int drawableHeight = h;
        if (bgWidth > 0 && bgHeight > 0) {
            final float ratio = Math.min(w / (float) bgWidth, h / (float) bgHeight);
            drawableWidth = (int) (bgWidth * ratio);
            drawableHeight = (int) (bgHeight * ratio);
            drawableX = (w - drawableWidth) / 2;
            drawableY = (h - drawableHeight) / 2;
        }

        Rect bounds = bg.getBounds();
        if (bounds.right != drawableWidth || bounds.bottom != drawableHeight) {
            bounds.set(0, 0, drawableWidth, drawableHeight);
        }

        canvas.translate(drawableX, drawableY);
        bg.draw(canvas);
        canvas.translate(-drawableX, -drawableY);
    }

    /**
     * The rounded rectangle is inset by a tenth of the width and a sixth of the height on each
     * side, e.g. a 100x60 key gets a border from (10,10) to (90,50).
     */
    private void onDrawKeyBounds(Canvas canvas, Key key) {
        RectF rectF = new RectF((key.getWidth() / 10), key.getHeight() / 6,
            key.getWidth() * 9 / 10, key.getHeight() * 5 / 6);
        canvas.drawRoundRect(rectF, 16, 16, paintBounds);
    }

    /**
     * Draws the label first, then the icon centred on the key; a key may have both.
     */
    private void onDrawKeyTopVisual(Canvas canvas, Key key, Paint paint) {
        final float keyW = key.getWidth();
        final float keyH = key.getHeight();

        final float centerX = 0.5f * keyW;
        final float centerY = 0.5f * keyH;

        // Draw key icon.
        final String icon = key.selectIcon(keyboard.keyWithAnimation, upperCase);
        // Draw key label
        String label = null;
        // The codes listed below keep the label as given; other labels follow the upperCase flag.
        if (key.getLabel() != null) {
            // These key codes keep the label's original case
            if (key.getCode() == -6
                || key.getCode() == -12
                || key.getCode() == -10
                || key.getCode() == -3
                || key.getCode() == -7
                || key.getCode() == -11) {
                label = key.getLabel();
            } else if (upperCase) {
                label = key.getLabel().toUpperCase();
            } else {
                label = key.getLabel().toLowerCase();
            }
        }
        if (label != null) {
            // These codes use the fixed enter text color and the key's own text size, centred
            // vertically with the ascent/descent formula.
            if (key.getCode() == -10
                || key.getCode() == -12
                || key.getCode() == -11) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(KeyboardParameters.KEY_ENTER2_TEXT_COLOR);
                paint.setTextSize(DisplayUtils.spToPx(getContext(), key.getKeyTextSize()));
                final float baseY = centerY - paint.descent() / 2f - paint.ascent() / 2f;
                canvas.drawText(label, centerX, baseY, paint);
            } else {
                paint.setTypeface(key.selectTypeface());
                paint.setTextSize(key.selectTextSize(getContext()));
                // Baseline is half a reference character height below the centre so that character
                // appears vertically centred.
                final float baseY = centerY + (TypefaceUtils.getReferenceCharHeight(paint) / 2f);

                // Draw key label.
                paint.setTextAlign(Paint.Align.CENTER);
                // Shrinks text only when the label is wider than 90% of the key, e.g. a 120 px
                // label on a 100 px key scales the size by 90/120 = 0.75; narrower labels keep
                // their size.
                paint.setTextSize(paint.getTextSize()
                    * Math.min(1, (keyW * MAX_LABEL_RATIO)
                        / TypefaceUtils.getStringWidth(label, paint)));
                // Complete keyboard 2 uses the key's fixed text color; other layouts let the key
                // select one.
                paint.setColor(keyboard.isCompleteKeyboard2() ? key.getKeyTextColor() : key
                    .selectTextColor());
                paint.clearShadowLayer();
                // blendAlpha reads the alpha that setColor just set, so these two calls must stay
                // in this order.
                blendAlpha(paint, key.getAlpha());
                canvas.drawText(label, 0, label.length(), centerX, baseY, paint);
                paint.clearShadowLayer();
                // Resets the scale so later text drawn with this shared paint is not stretched.
                paint.setTextScaleX(1.0f);
            }
        }
        if (icon != null) {
            int drawW = 0;
            int drawH = 0;
            // Icon size depends on layout and key code; width is derived from height so each icon
            // keeps its proportions.
            if (keyboard.isCompleteKeyboard2()) {
                if (key.getCode() == -14) {
                    drawH = (int) (keyH * CAPS_HEIGHT_SCALE2);
                    drawW = (int) (drawH * CAPS_WIDTH_HEIGHT_RATIO2);
                } else if (key.getCode() == -5
                    || key.getCode() == -4) {
                    drawH = (int) (keyH * DELETE_HEIGHT_SCALE_COMPLETE2);
                    drawW = (int) (drawH * DELETE_WIDTH_HEIGHT_RATIO_COMPLETE2);
                } else if (key.getCode() == -13) {
                    if (keyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER) {
                        drawH = (int) (keyH * SPACE_HEIGHT_SCALE_SMALL2);
                        drawW = (int) (drawH * SPACE_WIDTH_HEIGHT_RATIO_SMALL2);
                    } else {
                        drawH = (int) (keyH * SPACE_HEIGHT_SCALE_BIG2);
                        drawW = (int) (drawH * SPACE_WIDTH_HEIGHT_RATIO_BIG2);
                    }
                } else {
                    // The cast truncates before the integer 3 / 2 step, e.g. key height 100 gives
                    // 45 * 3 / 2 = 67.
                    drawH = (int) (keyH * HEIGHTSCALE) * 3 / 2;
                    drawW = drawH;
                }
            } else {
                if (key.getCode() == -9) {
                    drawH = (int) (SPACEHEIGHTSCALE * keyH);
                    // The code -9 icon is six times as wide as it is high, e.g. key height 50
                    // gives 30x180.
                    drawW = drawH * 6;
                } else if (key.getCode() == -5) {
                    drawH = (int) (HEIGHTSCALE * keyH);
                    drawW = (int) (drawH * 1.7f);
                } else if (key.getCode() == -4) {
                    drawH = (int) (DIG_DELETE_HEIGHTSCALE * keyH);
                    drawW = (int) (drawH * 1.7f);
                } else if (key.getCode() == -1) {
                    drawH = (int) (PANDAHEIGHTSCALE * keyH);
                    drawW = drawH;
                } else if (key.getCode() == -2) {
                    // E.g. key height 100 gives (int)(45 * 1.8) = 81 px, square.
                    drawH = (int) ((int) (HEIGHTSCALE * keyH) * 1.8f);
                    drawW = drawH;
                } else {
                    drawH = (int) (HEIGHTSCALE * keyH) * 3 / 2;
                    drawW = drawH;
                }
            }
            // The drawable is built from the icon data on every draw at the computed size, then
            // placed so its centre matches the key's centre.
            final Drawable iconDrawable = DrawableUtils.getDrawablefromBase64Data(icon, drawW, drawH);
            drawIcon(canvas, iconDrawable, (int) (centerX - drawW / 2), (int) (centerY - drawH / 2),
                drawW, drawH);
        }
    }

    /**
     * Bounds stay at the origin and the canvas is translated instead; the reverse translate
     * restores the caller's coordinates.
     */
    private void drawIcon(Canvas canvas, Drawable icon, int x, int y, int w, int h) {
        canvas.translate(x, y);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }
}
