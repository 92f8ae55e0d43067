/*
 * Turns touch events on the keyboard into key press, release, up and repeat callbacks for
 * registered listeners. onTouchEvent dispatches by action. Down and move resolve a key with
 * detectKey and, when it differs from currentKey, release the old key and press the new one. Up
 * either handles the top-right hide region or delivers onKeyUp for currentKey. currentKey is
 * shared by the handlers and mRunnable, which re-posts itself every longPressDelay ms while a key
 * with code -5 or -4 stays held, and every release path removes that runnable.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorvatix.mobile.utils.KeyUtils;
import com.lorvatix.mobile.utils.Timer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom View for the soft keyboard
 *
 */
public class MainKeyboardView extends KeyboardView {

    /**
     * Delay in ms both before the first repeat and between repeats of a held key.
     */
    private final int DELAY_LONG_PRESS_RUNNABLE = 300;
    /**
     * If a release comes sooner than this many ms after the press reset the timer, the up handling
     * is deferred.
     */
    private final long FRAME_DELTA_TIME = 16L;
    private final long FRAME_POST_DELTA = 16L;
    private Handler longPressHandle = new Handler();
    private int longPressDelay = DELAY_LONG_PRESS_RUNNABLE;
    private Key currentKey;
    /**
     * Reset in pressKey for feedback keys, so it measures how long the key has been held.
     */
    private Timer timer = new Timer();
    /**
     * Set on up and cleared on down, so move events after a release are ignored.
     */
    private boolean isUp;

    /**
     * Repeat tick: presses currentKey again, redraws it and reports onLongPress when it wants
     * feedback, then reschedules itself. It stops once currentKey is null or the callback is
     * removed.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentKey != null && currentKey.getCode() != -9 && currentKey.getCode() != -13) {
                currentKey.onPressed();
                if (currentKey.isNeedTouchFeedback()) {
                    invalidateKey(currentKey);
                    synchronized (MainKeyboardView.this) {
                        for (Listener l : listeners) {
                            l.onLongPress(currentKey);
                        }
                    }
                }
                longPressHandle.postDelayed(this, longPressDelay);
            }
        }
    };

    public MainKeyboardView(Context context) {
        this(context, null);
    }

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Without a keyboard there is nothing to hit-test, so the event is not consumed.
        if (keyboard == null)
            return false;
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onDownEvent(me);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                return onUpEvent(me);
            case MotionEvent.ACTION_MOVE:
                return onMoveEvent(me);
            case MotionEvent.ACTION_CANCEL:
                releaseCurrentKey();
                return true;
            // Notifies onTouchOutside, then falls through so the superclass also handles the
            // event.
            case MotionEvent.ACTION_OUTSIDE:
                onOutSideEvent();
            default:
                return super.onTouchEvent(me);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending repeat so it cannot fire on a detached view.
        longPressHandle.removeCallbacks(mRunnable);
        removeAllListeners();
    }

    /**
     * Copy-on-write iteration lets a callback add or remove listeners without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void addListener(Listener l) {
        synchronized (this) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        synchronized (this) {
            listeners.remove(l);
        }
    }

    public void removeAllListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }

    private boolean onOutSideEvent() {
        synchronized (MainKeyboardView.this) {
            for (Listener l : listeners) {
                l.onTouchOutside();
            }
        }
        return true;
    }

    /**
     * A second down on the key already held changes nothing. A down on no key is not consumed.
     */
    private boolean onDownEvent(MotionEvent me) {
        isUp = false;
        final Key key = detectKey(me);
        if (null == key)
            return false;
        if (key != currentKey) {
            releaseCurrentKey();
            updateCurrentKey(key);
            pressKey(currentKey);
        }
        return true;
    }

    /**
     * Sliding onto another key releases the old key and presses the new one. Sliding off every key
     * releases the held key and returns false.
     */
    private boolean onMoveEvent(MotionEvent me) {
        if (!isUp) {
            final Key key = detectKey(me);

            if (null == key) {
                releaseCurrentKey();
            } else {
                if (currentKey == key) {
                    return true;
                } else {
                    releaseCurrentKey();
                    updateCurrentKey(key);
                    pressKey(currentKey);
                    return true;
                }

            }
        }
        return false;
    }

    private boolean onUpEvent(MotionEvent me) {
        isUp = true;
        // The hide region is checked before key lookup. A release there releases the held key,
        // which also stops its repeat, and reports onTopViewUp.
        if (isHideView(me)) {
            releaseCurrentKey();
            synchronized (MainKeyboardView.this) {
                for (Listener l : listeners) {
                    l.onTopViewUp();
                }
            }
            return true;
        }
        // A release over no key reports onKeyReleased instead of onKeyUp.
        final Key key = detectKey(me);
        if (null == key) {
            releaseCurrentKey();
            return false;
        }

        // Reports the held key, which moves have kept in step with the finger. Clearing it
        // afterwards stops the repeat tick.
        onUpKey(currentKey);
        updateCurrentKey(null);
        return true;
    }


    private void updateCurrentKey(Key key) {
        currentKey = key;
    }

    private void releaseCurrentKey() {
        releaseKey(currentKey);
        currentKey = null;
    }

    /**
     * Cancels the repeat even when no key is held.
     */
    private void releaseKey(Key key) {
        longPressHandle.removeCallbacks(mRunnable);
        if (null != key) {
            key.onReleased();
            if (key.isNeedTouchFeedback())
                invalidateKey(key);
            synchronized (MainKeyboardView.this) {
                for (Listener l : listeners) {
                    l.onKeyReleased(key);
                }
            }
        }
    }

    /**
     * Codes -9 and -13, and keys without touch feedback, get no onKeyUp. For example, a release 10
     * ms after the press gives 10 < 16, so onUpKeyReal runs 16 ms later and the pressed drawing
     * stays up for about a frame.
     */
    private void onUpKey(final Key key) {
        longPressHandle.removeCallbacks(mRunnable);
        if (key == null || key.getCode() == -9 || key.getCode() == -13)
            return;
        if (key.isNeedTouchFeedback()) {
            if (timer.elapsedMillSecond() < FRAME_DELTA_TIME) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUpKeyReal(key);
                    }
                }, FRAME_POST_DELTA);
                return;
            }
            onUpKeyReal(key);
        }
    }

    /**
     * isUpperCase is read when the up is delivered, which may be after the deferral.
     */
    private void onUpKeyReal(final Key key) {
        key.onReleased();
        invalidateKey(key);
        synchronized (MainKeyboardView.this) {
            for (Listener l : listeners) {
                l.onKeyUp(key, isUpperCase());
            }
        }
    }

    /**
     * Listeners get onKeyPressed for every key pressed here, with or without feedback. Only codes
     * -5 and -4 schedule a repeat, and any other key cancels a pending one.
     */
    private void pressKey(Key key) {
        if (null == key || key.getCode() == -9 || key.getCode() == -13)
            return;

        key.onPressed();

        if (key.isNeedTouchFeedback()) {
            timer.reset();
            invalidateKey(key);
        }
        if (key.getCode() == -5 || key.getCode() == -4)
            longPressHandle.postDelayed(mRunnable, longPressDelay);
        else {
            longPressHandle.removeCallbacks(mRunnable);
        }
        synchronized (MainKeyboardView.this) {
            for (Listener l : listeners) {
                l.onKeyPressed(key, isUpperCase());
            }
        }
    }

    /**
     * The hide region exists only when doneKeyDisplay is set. It lies in the band above
     * occupiedHeight times the first Y fraction and covers the rightmost 14% of the width on
     * complete keyboard 2, or 10% otherwise. With occupiedWidth 1000, x runs from 860 to 1000 or
     * from 900 to 1000.
     */
    private boolean isHideView(MotionEvent me) {
        if (keyboard.doneKeyDisplay) {
            if (keyboard.isCompleteKeyboard2()) {
                if (me.getY() < keyboard.occupiedHeight * KeyboardParameters.NumberKeyboard.NUMBERKEYBOARD_COORDINATES_Y[0]
                        && me.getX() >= keyboard.occupiedWidth * 0.86f
                        && me.getX() <= keyboard.occupiedWidth * 1f) {
                    return true;
                }
            } else {
                if (me.getY() < keyboard.occupiedHeight * KeyboardParameters.NumberKeyboard.NUMBERKEYBOARD_COORDINATES_Y[0]
                        && me.getX() >= keyboard.occupiedWidth * 0.9f
                        && me.getX() <= keyboard.occupiedWidth * 1f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * offset is the title band height in pixels: the layout's Y fraction times occupiedHeight,
     * truncated. With a fraction of 0.1 and a height of 505, it is 50. An index outside sortedKeys
     * gives null.
     */
    private Key detectKey(MotionEvent me) {
        int offset;
        float extraTitleBarHeight;
        if (keyboard.isCompleteKeyboard2()) {
            extraTitleBarHeight = KeyboardParameters.NumberKeyboard2.NUMBERKEYBOARD_COORDINATES_Y[2];
        } else {
            extraTitleBarHeight = KeyboardParameters.NumberKeyboard.NUMBERKEYBOARD_COORDINATES_Y[0];
        }
        FinalKeyboardType finalKeyboardType = keyboard.getFinalKeyboardType();
        int occupiedWidth = keyboard.occupiedWidth;
        int occupiedHeight = keyboard.occupiedHeight;
        int i = (int) (extraTitleBarHeight * keyboard.occupiedHeight);
        offset = i;
        int index = KeyUtils.getKeyIndex(me, finalKeyboardType, occupiedWidth, occupiedHeight, offset);
        return index >= 0 && index < keyboard.getSortedKeys().size() ? keyboard.getSortedKeys().get(index) : null;
    }

    interface Listener {

        public void onKeyPressed(Key key, boolean isUpper);

        /**
         * Fired on cancel, moving off or across keys, and on a release over no key or in the hide
         * region.
         */
        public void onKeyReleased(Key key);

        /**
         * Fired only on a normal release of a feedback key, possibly 16 ms late.
         */
        public void onKeyUp(Key key, boolean isUpper);

        /**
         * Fired on each repeat tick of a held feedback key.
         */
        public void onLongPress(Key key);

        public void onTopViewUp();

        public void onTouchOutside();
    }


}
