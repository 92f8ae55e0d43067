/*
 * Draws a fixed row of password cells, boxed or underlined, and shows each typed character or a
 * mask glyph in its cell, on top of SipEditText's input handling. Each cell's position and label
 * live in invalidatedCharacter, indexed by character position; onInsertCharacters and
 * onLastCharacterDeleted change one cell and the text, then invalidate that cell. onSizeChanged
 * only records the size; the next onDraw rebuilds cell geometry and a matching offscreen bitmap,
 * keeping labels. A delegator hears of input, deletion, completion, keyboard and back events.
 */
package com.lorvatix.mobile.sipedit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.lorvatix.mobile.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GridSipEditText extends SipEditText {

    /**
     * Allowed cell counts are 5 to 10; init and initNodeSize replace any value outside that range
     * with DEFINE_DNUMBER, 6.
     */
    private static final int MAX_GRIDNUMBER = 10;
    private static final int MIN_GRIDNUMBER = 5;
    private static final String KEY_SUPER_INSTANCE = "supperInstance";
    private static final String KEY_GRID_STYLE = "gridStyleInstance";
    private static final String encryptShowedCharacter = "●";

    private static final int DEFINE_DNUMBER = 6;
    /**
     * Pixel margin kept between the view edges and the drawn borders and underlines.
     */
    private static final int DEFINED_OFFSET = 10;

    private int gridWidth;
    private int gridHeight;
    private int viewWidth;
    private int viewHeight;
    private int cirdNumber;

    /**
     * mCanvas draws into mBitmap, which persists between frames and is never wiped, so an old
     * glyph stays until its cell is erased with cleanPaint.
     */
    private Canvas mCanvas = new Canvas();
    private Bitmap mBitmap;

    private Paint paint;
    private Paint cleanPaint;

    /**
     * One entry per cell, index equal to character position; the label " " marks an empty cell.
     */
    private List<Nodeparams> invalidatedCharacter = new ArrayList<Nodeparams>();

    /**
     * Set false once the cells are full and back to true on deletion; onInsertCharacters drops
     * input while it is false.
     */
    private boolean isEnterable = true;

    private GridSipEditTextDelegator gridSipEditTextDelegator;

    private int textSize = 30;
    private int gridColor = Color.BLACK;
    private int nodeColor = Color.BLACK;
    private int storkeWidth = 3;

    private GridStyle gridStyle = GridSipEditText.GridStyle.GRID;

    // 延时将最后显示的明文字符替换为掩码
    private Runnable replaceRunnable = new Runnable() {
        @Override
        public void run() {
            replaceLastCharacter();
        }
    };

    public enum GridStyle {
        GRID, SHORT_LINE
    }

    public void setGridSipEditTextDelegator(
            GridSipEditTextDelegator gridSipEditTextDelegator) {
        this.gridSipEditTextDelegator = gridSipEditTextDelegator;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        invalidate();
    }

    public void setNodeColor(int nodeColor) {
        this.nodeColor = nodeColor;
        invalidate();
    }

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
        invalidate();
    }

    public void setStorkeWidth(int storkeWidth) {
        this.storkeWidth = storkeWidth;
    }

    /**
     * initNodeSize must run before initNodeOffset because offsets step by gridWidth;
     * initNodeOffset blanks every label, and freeing the bitmap makes the next draw rebuild. The
     * max length set afterwards uses the range-corrected value, so 12 becomes 6.
     */
    public void setCirdNumber(int cirdNumber) {
        this.cirdNumber = cirdNumber;
        initNodeSize();
        initNodeOffset();
        freeOffscreenBuffer();
        this.setPasswordMaxLength(this.cirdNumber);
        invalidate();
    }

    public GridSipEditText(Context context) {
        super(context);
        init();
    }

    public GridSipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * cirdNumber is still 0 here, so it is always set to 6 before the password length is limited.
     * cleanPaint's CLEAR mode turns the pixels it covers transparent.
     */
    private void init() {
        if (cirdNumber < MIN_GRIDNUMBER || cirdNumber > MAX_GRIDNUMBER) {
            cirdNumber = DEFINE_DNUMBER;
        }
        setBackgroundDrawable(null);

        paint = new Paint();

        cleanPaint = new Paint();
        cleanPaint.setAlpha(255);
        cleanPaint.setAntiAlias(true);
        cleanPaint.setStyle(Paint.Style.FILL);
        cleanPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.setPasswordMaxLength(cirdNumber);
    }

    private void initNodeSize() {
        if (cirdNumber < MIN_GRIDNUMBER || cirdNumber > MAX_GRIDNUMBER) {
            cirdNumber = DEFINE_DNUMBER;
        }
        // Example: width 620, stroke 3: (620 - 3 - 20) / 6 = 99 px per cell, the integer division
        // dropping the remainder.
        gridWidth = (viewWidth - storkeWidth - 2 * DEFINED_OFFSET)
                / cirdNumber;
        gridHeight = viewHeight;
    }

    private void initNodeOffset() {
        invalidatedCharacter.clear();
        // Cells start after the stroke and margin, so with stroke 3 and width 99 the offsets are
        // 13, 112, 211 and so on.
        int leftOffset = storkeWidth + DEFINED_OFFSET;
        int leftToRight = leftOffset;
        for (int i = 0; i < cirdNumber; i++) {
            Nodeparams nodeparams = new Nodeparams();
            nodeparams.setOffset(leftToRight);
            nodeparams.setLabel(" ");
            invalidatedCharacter.add(nodeparams);
            leftToRight += gridWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the view has a size; the finished bitmap is then copied onto the
        // view at the origin.
        if (mayAllocateOffScreenBuffer()) {
            mCanvas.setBitmap(mBitmap);
            if (gridStyle == GridStyle.GRID) {
                onDrawGridSip(mCanvas);
            } else {
                onDrawShortLine(mCanvas);
            }
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    private void onDrawGridSip(Canvas canvas) {
        if (gridWidth == 0 || gridHeight == 0) {
            return;
        }
        paint.setColor(gridColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(storkeWidth);
        paint.setAntiAlias(true);

        onDrawViewTopBottomRight(canvas);
        onDrawGridColumn(canvas);

        if (getInputLength() <= cirdNumber) {
            onDrawCircle(canvas);
        }
    }

    private void onDrawShortLine(Canvas canvas) {
        paint.setColor(gridColor);
        paint.setStrokeWidth(storkeWidth);
        paint.setAntiAlias(true);

        int size = invalidatedCharacter.size();
        for (int i = 0; i < size; i++) {
            int offset = invalidatedCharacter.get(i).getOffset();
            // Each underline covers the middle of its cell, from one sixth to five sixths of
            // gridWidth, DEFINED_OFFSET above the bottom; with width 99 and stroke 3 that is
            // offset + 17 to offset + 83.
            canvas.drawLine(storkeWidth / 2 + offset + gridWidth / 6, viewHeight
                            - DEFINED_OFFSET, storkeWidth / 2 + offset + gridWidth * 5 / 6,
                    viewHeight - DEFINED_OFFSET, paint);
        }

        if (getInputLength() <= cirdNumber) {
            onDrawCircle(canvas);
        }
    }

    private void onDrawViewTopBottomRight(Canvas canvas) {
        // 画上、下、右三条线
        canvas.drawLine(storkeWidth + DEFINED_OFFSET, DEFINED_OFFSET,
                viewWidth - DEFINED_OFFSET, DEFINED_OFFSET, paint);
        canvas.drawLine(storkeWidth + DEFINED_OFFSET, viewHeight
                - DEFINED_OFFSET, viewWidth - DEFINED_OFFSET, viewHeight
                - DEFINED_OFFSET, paint);
        // The left edge is not drawn here; the first column line from onDrawGridColumn closes it
        // at the same x as the top line's start.
        canvas.drawLine(viewWidth - DEFINED_OFFSET, DEFINED_OFFSET,
                viewWidth - DEFINED_OFFSET, viewHeight - DEFINED_OFFSET, paint);
    }

    private void onDrawCircle(Canvas canvas) {
        int size = invalidatedCharacter.size();
        for (int i = 0; i < size; i++) {

            // The bound spans the cell inside half a stroke on each side, from below the top
            // border to just above the bottom border.
            invalidatedCharacter.get(i).setBound(
                    (int) (invalidatedCharacter.get(i).getOffset() + 0.5f
                            * storkeWidth),
                    storkeWidth + DEFINED_OFFSET,
                    (int) (invalidatedCharacter.get(i).getOffset()
                            + gridWidth - 0.5f * storkeWidth),
                    viewHeight - storkeWidth - DEFINED_OFFSET - 2);

            Rect bound = invalidatedCharacter.get(i).getBound();

            paint.setTextSize(DisplayUtils.dpToPx(getContext(), textSize));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // FontMetrics.top is negative, so subtracting half of top and bottom moves the
            // baseline until the glyph's middle sits on the bound's centre.
            int centerY = (int) (bound.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(nodeColor);
            // Cells flagged by masking, deletion or clear first have their interior erased with
            // cleanPaint, since the reused bitmap still holds the old glyph; the flag is then
            // reset so later frames skip the erase.
            if (!invalidatedCharacter.get(i).isNeedDelet()) {
                canvas.drawText(invalidatedCharacter.get(i).getLabel(), bound.centerX(), centerY,
                        paint);
            } else {
                canvas.drawRect(invalidatedCharacter.get(i).getOffset() + storkeWidth,
                        storkeWidth + DEFINED_OFFSET, invalidatedCharacter
                                .get(i).getOffset()
                                + gridWidth - storkeWidth, viewHeight
                                - storkeWidth - DEFINED_OFFSET, cleanPaint);
                canvas.drawText(invalidatedCharacter.get(i).getLabel(), bound.centerX(), centerY,
                        paint);
                invalidatedCharacter.get(i).setIsNeedDelet(false);
            }
        }
    }

    private void onDrawGridColumn(Canvas canvas) {
        int size = invalidatedCharacter.size();
        for (int i = 0; i < size; i++) {
            float offset = invalidatedCharacter.get(i).getOffset();
            // Each line is a cell's left edge; the last cell's right edge comes from
            // onDrawViewTopBottomRight.
            canvas.drawLine(offset, DEFINED_OFFSET, offset, viewHeight
                    - DEFINED_OFFSET, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the size; on the next draw mayAllocateOffScreenBuffer sees the bitmap size
        // no longer matches and rebuilds the cells.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onInsertCharacters(String characters) {
        Editable text = getText();
        // Characters always go to the end: the current text length is the cell index.
        int insertPosition = text.length();
        if (invalidatedCharacter.size() == 0) {
            initNodeOffset();
        }
        // Input past the last cell, or while isEnterable is false, is dropped without touching the
        // text or the delegator.
        if (insertPosition >= cirdNumber || !isEnterable) {
            return;
        }

        Nodeparams delayedCleanUpNodeParam = invalidatedCharacter
                .get(insertPosition);
        if (delayedCleanUpNodeParam.getLabel().equals(" ")) {
            if (isEncryptState()) {
                // Without last-character display the mask goes straight into the cell; otherwise
                // the pending mask task is cancelled, the previous character is masked now, and
                // the new one shows in plain until masked 1500 ms later.
                if (!sipParams.isLastCharacterShown()) {
                    delayedCleanUpNodeParam
                            .setLabel(encryptShowedCharacter);
                } else {
                    sipHandler.removeCallbacks(replaceRunnable);
                    // The text has not grown yet, so this masks the cell before insertPosition:
                    // with two characters entered it masks cell 1 while the new character goes
                    // into cell 2.
                    replaceLastCharacter();
                    delayedCleanUpNodeParam.setLabel(characters);
                    invalidateNode(delayedCleanUpNodeParam);
                    sipHandler.postDelayed(replaceRunnable,
                            1500L);
                }
            } else {
                delayedCleanUpNodeParam.setLabel(characters);
            }
            invalidateNode(invalidatedCharacter.get(insertPosition));
            if (getInputLength() == cirdNumber) {
                isEnterable = false;
            } else {
                isEnterable = true;
            }
        }
        // The text gets the cell's label as it stands after this insert, either the mask or the
        // typed characters.
        setText(text.toString() + delayedCleanUpNodeParam.getLabel());
        // insertPosition + 1 is the new length, so completion fires on the insert that fills the
        // last cell.
        if (insertPosition + 1 == cirdNumber
                && gridSipEditTextDelegator != null) {
            gridSipEditTextDelegator.onInputComplete(this);
        }
        if (gridSipEditTextDelegator != null) {
            gridSipEditTextDelegator
                    .onTextSizeChange(GridSipEditStateType.INPUT);
        }
    }

    /**
     * Reads the length at call time, so from the runnable it masks the newest character; needDelet
     * makes onDrawCircle erase the plain glyph before drawing the mask.
     */
    private void replaceLastCharacter() {
        int insertPosition = getText().length();
        if (insertPosition <= 0) {
            return;
        }
        Nodeparams delayedCleanUpNodeParam = invalidatedCharacter
                .get(insertPosition - 1);
        delayedCleanUpNodeParam.setLabel(encryptShowedCharacter);
        delayedCleanUpNodeParam.setIsNeedDelet(true);
        invalidateNode(delayedCleanUpNodeParam);
    }

    @Override
    public void onLastCharacterDeleted() {
        Editable text = getText();
        int deletePosition = text.length();
        // Nothing happens on empty text or when the first cell is blank.
        if (deletePosition <= 0
                || invalidatedCharacter.get(0).getLabel().equals(" ")) {
            return;
        } else {
            isEnterable = true;

            Nodeparams delayedCleanUpNodeParam = invalidatedCharacter
                    .get(deletePosition - 1);

            delayedCleanUpNodeParam.setLabel(" ");
            // needDelet makes the next draw erase the old glyph, since drawing a blank label alone
            // would leave it on the bitmap.
            delayedCleanUpNodeParam.setIsNeedDelet(true);

            invalidateNode(delayedCleanUpNodeParam);

            setText(text.toString().substring(0, text.length() - 1));
            if (gridSipEditTextDelegator != null) {
                gridSipEditTextDelegator
                        .onTextSizeChange(GridSipEditStateType.DELETE);
            }
        }
    }

    @Override
    public void afterClickDown() {
        if (gridSipEditTextDelegator != null) {
            gridSipEditTextDelegator.afterClickDown(this);
        }
    }

    @Override
    public void onKeyboardShown() {
        if (gridSipEditTextDelegator != null) {
            gridSipEditTextDelegator.beforeKeyboardShow(this, keyboardHeight);
        }
    }

    @Override
    public void onKeyboardDismiss() {
        if (gridSipEditTextDelegator != null) {
            gridSipEditTextDelegator
                    .afterKeyboardHidden(this, keyboardHeight);
        }
    }

    @Override
    public void clear() {
        // Returns early on empty input, so no redraw happens then; otherwise every cell is
        // blanked, flagged for erase and the whole view redrawn.
        if (getInputLength() == 0) {
            return;
        }

        super.clear();
        for (int i = 0; i < cirdNumber; i++) {
            invalidatedCharacter.get(i).setIsNeedDelet(true);
            invalidatedCharacter.get(i).setLabel(" ");
        }
        invalidate();
    }

    /**
     * Per-cell state: left offset, shown label, a one-shot erase flag read by onDrawCircle, and a
     * text bound recomputed on every draw.
     */
    static class Nodeparams {
        private int Offset;
        private String label;
        private boolean isNeedDelet;
        private Rect bound = new Rect();

        public void setBound(int left, int top, int right, int bottom) {
            bound.set(left, top, right, bottom);
        }

        public Rect getBound() {
            return bound;
        }

        public boolean isNeedDelet() {
            return isNeedDelet;
        }

        public void setIsNeedDelet(boolean isNeedDelet) {
            this.isNeedDelet = isNeedDelet;
        }

        public int getOffset() {
            return Offset;
        }

        public void setOffset(int offset) {
            Offset = offset;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public void invalidateNode(Nodeparams nodeparams) {
        // The dirty area is the cell's column, from its offset across gridWidth, at full height.
        invalidate(nodeparams.getOffset(), 0, nodeparams.getOffset()
                + gridWidth, gridHeight);
    }

    private boolean mayAllocateOffScreenBuffer() {
        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        // A bitmap already at the current size is reused as is.
        if (mBitmap != null && mBitmap.getWidth() == viewWidth
                && mBitmap.getHeight() == viewHeight) {
            return true;
        }

        // initNodeOffset replaces the list entries with new blank nodes, so labels are copied back
        // by index from this copy; cells beyond the new count lose their labels.
        List<Nodeparams> previousNodes = new ArrayList<Nodeparams>(invalidatedCharacter);
        freeOffscreenBuffer();

        initNodeSize();
        initNodeOffset();
        for (int i = 0; i < previousNodes.size() && i < invalidatedCharacter.size(); i++) {
            invalidatedCharacter.get(i).setLabel(previousNodes.get(i).getLabel());
        }

        // ARGB_8888 has an alpha channel, so cells erased with cleanPaint become transparent.
        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);

        return true;
    }

    // 释放资源
    private void freeOffscreenBuffer() {
        // From API 14 the bitmap is detached from mCanvas before it is recycled; setting mBitmap
        // to null makes the next draw allocate a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mCanvas.setBitmap((Bitmap) null);
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public static String getVersion() {
        return "5.3.3.2";
    }

    public static int getMaxGridnumber() {
        return MAX_GRIDNUMBER;
    }

    public static int getMinGridnumber() {
        return MIN_GRIDNUMBER;
    }

    public boolean isShow() {
        return isKeyBoardShowing();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bitmap pixels when the view leaves the window; a later draw allocates
        // again.
        freeOffscreenBuffer();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Reads the Bundle written by onSaveInstanceState under the same keys; the style is
            // stored as its ordinal, so reordering GridStyle changes what is restored.
            gridStyle = GridStyle.values()[bundle.getInt(KEY_GRID_STYLE)];
            state = bundle.getParcelable(KEY_SUPER_INSTANCE);
        }
        super.onRestoreInstanceState(state);
        // Cell labels are not saved: the cells are rebuilt blank and clear() runs on whatever
        // input the superclass restored.
        initNodeOffset();
        initNodeSize();
        clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the keyboard shows is passed to the delegator and consumed; with no delegator
        // it falls through to return true. Back without the keyboard, menu and home go to the
        // superclass, and every other key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboard != null && keyboard.isShowing()) {
                if (gridSipEditTextDelegator != null) {
                    gridSipEditTextDelegator.onBackPressed(this);
                    return true;
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(KEY_GRID_STYLE, gridStyle.ordinal());
        return bundle;
    }
}
