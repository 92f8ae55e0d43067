/*
 * An EditText that opens a custom secure keyboard instead of the system input method, and passes
 * keyboard events to subclasses through SipKeyboardListener. getSipKeyboard creates the keyboard
 * object the first time it is needed and then reuses it. Touch handling, clear and detach all go
 * through that one instance. The methods that only read keyboard state treat a keyboard that was
 * never created as not shown.
 */
package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipkeyboard.SipKeyboard;
import com.lorvatix.mobile.sipkeyboard.SipKeyboardListener;
import com.lorvatix.mobile.sipkeyboard.SipParams;
import com.lorvatix.mobile.utils.DisplayUtils;

/**
 * 使用安全键盘输入的 EditText：点击时弹出 SipKeyboard（不弹系统输入法），输入只以密文保存在键盘的 SipCryptor 中。
 * 键盘在第一次用到时按当时的 SipParams 创建，宽为屏幕宽度，高为屏幕高度的 2/5。
 * 子类实现 SipKeyboardListener 的回调，决定输入框显示什么。
 */
public abstract class SipEditText extends EditText implements SipKeyboardListener {

    /**
     * The keyboard receives this same object, not a copy, so setters called on it later change the
     * object the keyboard holds.
     */
    protected SipParams sipParams = new SipParams();
    protected Handler sipHandler = new Handler(Looper.getMainLooper());
    protected int keyboardHeight;
    protected SipKeyboard keyboard;

    public SipEditText(Context context) {
        this(context, null);
    }

    public SipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The multiplication happens before the integer division: a screen 2400 px tall gives 2400
        // * 2 / 5 = 960 px.
        keyboardHeight = DisplayUtils.getScreenHeight(context) * 2 / 5;
        // Stops the system soft keyboard from opening when this field gains focus, so only the
        // secure keyboard appears.
        setShowSoftInputOnFocus(false);
    }

    public SipParams getSipParams() {
        return sipParams;
    }

    public SipKeyboard getSipKeyboard() {
        if (keyboard == null) {
            keyboard = new SipKeyboard(getContext(), this, DisplayUtils.getScreenWidth(getContext()), keyboardHeight,
                    sipParams);
        }
        return keyboard;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so focus and cursor handling still take place, and its result
        // is returned unchanged.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each time a finger lifts, the keyboard is shown; the first tap also creates it.
            getSipKeyboard().showKeyboard();
        }
        return handled;
    }

    public int getInputLength() {
        return getText().length();
    }

    public void setPasswordMaxLength(int maxLength) {
        sipParams.setMaxLength(maxLength);
    }

    public boolean isEncryptState() {
        return sipParams.isEncrypt();
    }

    public boolean isKeyBoardShowing() {
        return keyboard != null && keyboard.isShowing();
    }

    /**
     * 清空输入框与键盘里的密文
     */
    public void clear() {
        try {
            if (keyboard != null) {
                keyboard.clear();
            }
        } catch (CodeException e) {
            // The exception is logged with its code and message and is not rethrown, so setText
            // below still clears the field.
            MLog.traceError("error in SipEditText.clear(): CodeException:" + e.getCode() + e.getMessage());
        }
        setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboard != null) {
            // This only dismisses the keyboard and keeps the instance, so a later tap reuses it.
            keyboard.dismissKeyboard();
        }
    }
}
