/*
 * Runs a secure on-screen keyboard in its own application window. It builds up to seven key
 * layouts on demand and attaches the keyboard view, plus a transparent full-screen overlay for key
 * previews, through the WindowManager. Key events from MainKeyboardView become typed characters,
 * layout switches, deletes or dismissal. Accepted characters are counted in currentLength and,
 * when SipParams asks for encryption, also fed to a SipCryptor, while the SipKeyboardListener
 * receives the label. showKeyboard and dismissKeyboard do their work on the main looper, either
 * directly or by posting a handler message, and layout models are cached so switching back reuses
 * an existing model.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.log.MLog;
import com.lorvatix.mobile.sipcryptor.SipCryptor;
import com.lorvatix.mobile.utils.DisplayUtils;
import com.lorvatix.mobile.utils.StringUtils;
import com.lorvatix.mobile.utils.WeakReferenceHandlerGuard;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * @ClassName: SipKeyboard
 */
public class SipKeyboard implements MainKeyboardView.Listener {

	private static final String TAG = "SipKeyboard";
	/**
	 * Message codes for SipKeyboardHandler; the show and dismiss paths post them when called off
	 * the main thread.
	 */
	private static final int MESSAGE_SHOW_KEYBOARD = 1;
	private static final int MESSAGE_HIDE_KEYBOARD = 2;

	private final Context context;
	/**
	 * Pixel size handed to every KeyboardModel and layout; the width also bounds where a key
	 * preview may be placed in showKeyPreview.
	 */
	private final int keyboardWidth;
	private final int keyboardHeight;
	/**
	 * Set in handleShowKeyboard before the views are added and cleared in handleDismissKeyboard,
	 * so repeated show or dismiss requests do nothing while already in that state.
	 */
	private boolean isShowing = false;
	private final WindowManager windowManager;
	/**
	 * Window parameters for the keyboard view, built once in the constructor and reused on every
	 * show.
	 */
	private final LayoutParams keyboardLP;
	private final MainKeyboardView keyboardView;
	/**
	 * Created on the first key press that qualifies for a preview, then reused and only toggled
	 * between VISIBLE and GONE.
	 */
	private KeyPreview preview;
	/**
	 * Overlay window that hosts the preview so it can be drawn above the key that was pressed.
	 */
	private final RelativeLayout previewPlacerView;
	private final LayoutParams previewPlacerViewLP;
	/**
	 * Empty placeholder child that hideKeyPreview removes and re-adds on each hide.
	 */
	private View temp;
	private final SipKeyboardListener sipKeyboardListener;
	private final SipParams sipParams;
	private final Handler handler;
	/**
	 * Layout model currently bound to keyboardView, chosen by the constructor or setKeyboardType.
	 */
	private KeyboardModel currentKeyboard = null;
	/**
	 * Count of accepted characters. onCharsPressed caps it at the max length, deleteChar only
	 * decrements it while it is positive, and getEncryptData checks it against the min length.
	 */
	private int currentLength = 0;
	/**
	 * Lazily built layout models, one for each FinalKeyboardType; each stays null until its getter
	 * first runs, then lives as long as this object.
	 */
	private KeyboardModel CompleteKeyboard1Letter = null;
	private KeyboardModel CompleteKeyboard1Symbol = null;
	private KeyboardModel CompleteKeyboard1Number = null;
	private KeyboardModel CompleteKeyboard2Letter = null;
	private KeyboardModel CompleteKeyboard2Symbol = null;
	private KeyboardModel CompleteKeyboard2Number = null;
	private KeyboardModel NUMBERKeyboard = null;

	/**
	 * Holds the encrypted input. It is created when encryption is on, destroyed and nulled by
	 * setEncryptState(false), and replaced on restore.
	 */
	private SipCryptor sipCryptor;

	/**
	 * Order matters: currentKeyboard must be chosen before initKeyboardView binds it.
	 * updateKeyboardProperties begins with setEncryptState, so a cryptor exists before the regex
	 * and server random are passed on. A CodeException from these steps is only logged; the
	 * keyboard is still built, but later properties may not be applied.
	 */
	public SipKeyboard(Context context, SipKeyboardListener sipKeyboardListener, int horizontalPixels,
			int verticalPixels, SipParams sipParams) {

		this.context = context;
		this.keyboardWidth = horizontalPixels;
		this.keyboardHeight = verticalPixels;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.keyboardLP = getKeyboardLayoutParams();
		this.keyboardView = new MainKeyboardView(context);
		this.sipParams = sipParams;
		this.sipKeyboardListener = sipKeyboardListener;

		// Same mapping as setKeyboardType(FinalKeyboardType), except that it does not write the
		// type back into sipParams.
		FinalKeyboardType initKeyboardType = sipParams.getFinalKeyboardType();
		switch (initKeyboardType) {
		case COMPLETE_KEYBOARD1_LETTER:
			currentKeyboard = getCompleteKeyboard1Letter();
			break;
		case COMPLETE_KEYBOARD1_SYMBOL:
			currentKeyboard = getCompleteKeyboard1Symbol();
			break;
		case COMPLETE_KEYBOARD1_NUMBER:
			currentKeyboard = getCompleteKeyboard1Number();
			break;
		case COMPLETE_KEYBOARD2_LETTER:
			currentKeyboard = getCompleteKeyboard2Letter();
			break;
		case COMPLETE_KEYBOARD2_SYMBOL:
			currentKeyboard = getCompleteKeyboard2Symbol();
			break;
		case COMPLETE_KEYBOARD2_NUMBER:
			currentKeyboard = getCompleteKeyboard2Number();
			break;
		case NUMBER_KEYBOARD:
			currentKeyboard = getNUMBERKeyboard();
			break;
		default:
			break;
		}
		initKeyboardView();

		// Bound to the main looper, so posted show and hide messages run on the UI thread
		// whichever thread sent them.
		this.handler = new SipKeyboardHandler(this, Looper.getMainLooper());
		this.previewPlacerView = new RelativeLayout(context);
		this.previewPlacerViewLP = getPreviewPlacerViewLayoutParams();

		try {
			if (sipParams.isEncrypt()) {
				this.sipCryptor = SipCryptor.createInstance(context);
			}
			updateKeyboardProperties();

		} catch (CodeException e) {
			MLog.traceError(e.getLocalizedMessage());
		}
	}

	/**
	 * Reads the type from the bound model, which can differ from sipParams after a call to the
	 * two-argument setKeyboardType.
	 */
	public FinalKeyboardType getKeybardType() {
		return currentKeyboard.getFinalKeyboardType();
	}

	/**
	 * Re-applies every SipParams setting. setEncryptState runs first so the cryptor setters that
	 * follow find an instance when encryption is on. The font-size setters return early unless the
	 * current layout is a second-level complete keyboard, so calling this while any other layout
	 * is active changes no sizes.
	 */
	public void updateKeyboardProperties() throws CodeException {
		setEncryptState(sipParams.isEncrypt());
		setShowKeyAnimation(sipParams.isWithKeyAnimation());
		setKeyAlgType(sipParams.getCipherType());
		setServerRandom(sipParams.getServerRandom());
		setMatchRegex(sipParams.getMatchRegex());
		setSpaceKeyIcon(sipParams.getImageDataFromBase64());

		setSymbolSwitchKeyAttribute(sipParams.getSwitchSymbolFontSize());
		setLetterSwitchKeyAttribute(sipParams.getSwitchLetterFontSize());
		setNumberSwitchKeyAttribute(sipParams.getSwitchNumberFontSize());
		setDoneKeyAttribute(sipParams.getDoneKeyFontSize());
		setTitleAttribute(sipParams.getTitleFontSize(), sipParams.getTitleContent());
		setNormalKeyAttribute(SIPSubKeyboardType.SUB_KEYBOARD_TYPE_SYMBOL, sipParams.getSymbolKeyboardFontSize());
		setNormalKeyAttribute(SIPSubKeyboardType.SUB_KEYBOARD_TYPE_LETTER, sipParams.getLetterKeyboardFontSize());
		setNormalKeyAttribute(SIPSubKeyboardType.SUB_KEYBOARD_TYPE_NUMBER, sipParams.getNumberKeyboardFontSize());

	}

	/**
	 * A bottom-aligned, full-width window that never takes input focus. It lets touches outside it
	 * reach the app while still being told about them, and FLAG_SECURE keeps its content out of
	 * screenshots.
	 */
	private LayoutParams getKeyboardLayoutParams() {

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.BOTTOM;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_SECURE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		return params;
	}

	/**
	 * A full-screen transparent window marked not touchable, so it only draws previews and every
	 * touch passes through to the keyboard and the app beneath.
	 */
	private LayoutParams getPreviewPlacerViewLayoutParams() {

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.BOTTOM;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_SECURE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSPARENT;

		return params;
	}

	/**
	 * Binds currentKeyboard to the view and resets the case. It runs after every layout change, so
	 * letter case does not carry across switches, and it re-reads the animation and done-key flags
	 * from sipParams each time.
	 */
	private void initKeyboardView() {
		keyboardView.setBackgroundColor(KeyboardParameters.KEYBOARD_BACKGROUND_COLOR);
		keyboardView.setKeyboard(currentKeyboard);
		keyboardView.toDefaultCase();
		currentKeyboard.setKeyWithAnimation(sipParams.isWithKeyAnimation());
		currentKeyboard.setDoneKeyDisplay(sipParams.isDoneKeyDisplay());
	}

	@Override
	public void onKeyPressed(Key key, boolean lastCase) {
		// The keyboard's screen position is read on every press because showKeyPreview places the
		// preview in screen coordinates.
		int[] windowLocation = new int[2];
		keyboardView.getLocationOnScreen(windowLocation);
		if (checkisSupportShowKeyPreview(key)) {
			showKeyPreview(key, windowLocation);
		}
		if (sipParams.isHasKeyClickedSound()) {
			voicePressKey();
		}
	}

	@Override
	public void onKeyReleased(Key key) {
		hideKeyPreview();
	}

	@Override
	public void onTouchOutside() {
		// Dismisses only when the params allow an outside tap to close the keyboard and it is
		// actually shown.
		if (sipParams.isOutsideDisappear()) {
			if (isShowing) {
				SipKeyboard.this.dismissKeyboard();
			}
		}
	}

	@Override
	public void onLongPress(Key key) {
		// A long press repeats delete only for codes -5 and -4, the same codes onKeyUp routes to
		// onDeleKeyPressed; each repeat can also play the click sound.
		if (key.getCode() == -5 || key.getCode() == -4) {
			onDeleKeyPressed();
			if (sipParams.isHasKeyClickedSound()) {
				voicePressKey();
			}
		}
	}

	@Override
	public void onKeyUp(Key key, boolean lastCase) {
		// Negative codes drive the control keys. -2, -3, -6 and -7 act only on first-level
		// layouts, and -10, -11, -12 and -14 act only on second-level ones. -8 finishes input, -5
		// and -4 delete, -1 does nothing, and every other code is treated as a character. The
		// preview is hidden after each key-up.
		switch (key.getCode()) {
		case -14:
			onCapsLockPressed2(lastCase);
			break;
		case -12:
			onBackKeyPressed2();
			break;
		case -3:
			onSwitchKeyPressed();
			break;
		case -11:
			onDigitalSwitchPressed2();
			break;
		case -10:
			onSwitchKeyPressed2();
			break;
		case -8:
			onFinishKeyPressed();
			break;
		case -7:
			onDigitalSwitchPressed();
			break;
		case -6:
			onBackKeyPressed();
			break;
		case -5:
		case -4:
			onDeleKeyPressed();
			break;
		case -2:
			onCapsLockPressed(lastCase);
			break;
		case -1:
			break;
		default:
			try {
				onCharsPressed(key, lastCase);
			} catch (CodeException e) {
				MLog.traceError("error in SipKeyboard.onCharsPressed(): CodeException:" + e.getCode() + e.getMessage());
			}
			break;
		}
		hideKeyPreview();
	}

	@Override
	public void onTopViewUp() {
		// A tap on the top view behaves exactly like the done key.
		SipKeyboard.this.onFinishKeyPressed();
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Posts a show request even on the main thread. When the keyboard is already showing,
	 * handleShowKeyboard returns at once, so a switch while visible relies on initKeyboardView
	 * having rebound the view.
	 */
	private void showCurrentKeyboard() {
		handler.obtainMessage(MESSAGE_SHOW_KEYBOARD).sendToTarget();
	}

	/**
	 * Keys are re-shuffled through refreshAllKeyBoard before each show, but only when the keyboard
	 * is hidden; the window work then runs directly on the main thread or is posted from any other
	 * thread.
	 */
	public void showKeyboard() {
		if (isShowing()) {
			return;
		}
		refreshAllKeyBoard();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handleShowKeyboard();
		} else {
			handler.obtainMessage(MESSAGE_SHOW_KEYBOARD).sendToTarget();
		}
	}

	public void dismissKeyboard() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handleDismissKeyboard();
		} else {
			handler.obtainMessage(MESSAGE_HIDE_KEYBOARD).sendToTarget();
		}
	}

	/**
	 * Static nested class, so it holds no implicit reference to the outer instance; the base class
	 * supplies the SipKeyboard to handleMessageWithReference.
	 */
	private static class SipKeyboardHandler extends WeakReferenceHandlerGuard<SipKeyboard> {

		public SipKeyboardHandler(SipKeyboard referencedObject) {
			super(referencedObject);
		}

		public SipKeyboardHandler(SipKeyboard referencedObject, Looper looper) {
			super(referencedObject, looper);
		}

		@Override
		protected void handleMessageWithReference(Message msg, SipKeyboard sipKeyboard) {
			// Any other message code is ignored.
			switch (msg.what) {
			case MESSAGE_SHOW_KEYBOARD:
				sipKeyboard.handleShowKeyboard();
				break;
			case MESSAGE_HIDE_KEYBOARD:
				sipKeyboard.handleDismissKeyboard();
				break;
			}
		}
	}

	/**
	 * Each view is removed if it is still attached before addView, because adding a view that
	 * already has a parent to the WindowManager throws. The listener is registered on every show
	 * and removed on dismiss. The overlay is added after the keyboard so it stacks above it.
	 */
	private void handleShowKeyboard() {
		if (isShowing()) {
			return;
		}
		isShowing = true;

		if (keyboardView != null) {
			if (keyboardView.getParent() != null) {
				windowManager.removeViewImmediate(keyboardView);
			}
			keyboardView.addListener(this);
			windowManager.addView(keyboardView, keyboardLP);
		}

		if (previewPlacerView != null) {
			if (previewPlacerView.getParent() != null) {
				windowManager.removeViewImmediate(previewPlacerView);
			}
			windowManager.addView(previewPlacerView, previewPlacerViewLP);
		}

		sipKeyboardListener.onKeyboardShown();
	}

	/*
	 * 根据各个条件判断是否支持显示按键预览图
	 */
	private boolean checkisSupportShowKeyPreview(Key key) {
		// Starts as true, and each rule can only turn it off, so the order of the checks does not
		// change the result. For example, a letter key on the first-level letter layout in
		// portrait with animation on gets a preview, while the same key in landscape does not.
		boolean isSupportPreview = true;
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.NUMBER_KEYBOARD
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER) {
			isSupportPreview = false; // 数字小键盘始终不显示预览
		}
		if (currentKeyboard.isCompleteKeyboard2()) {
			isSupportPreview = false; // 二级大键盘没有按键预览
		}
		if (!sipParams.isWithKeyAnimation()) {
			isSupportPreview = false; // 不支持铺面动画就没有按键预览
		}

		if (DisplayUtils.getScreenWidth(context) > DisplayUtils.getScreenHeight(context)) {
			isSupportPreview = false; // 横屏没有铺面显示动画
		}
		// Codes from -15 to -1 cover the control keys that onKeyUp handles.
		if (key.getCode() <= -1 && key.getCode() >= -15) {
			/*
			 * 特殊按键没有预览
			 */
			isSupportPreview = false;
		}
		return isSupportPreview;
	}

	/**
	 * The listener is removed only if the keyboard view is still attached. The client is notified
	 * after both windows are gone.
	 */
	private void handleDismissKeyboard() {
		if (!isShowing()) {
			return;
		}
		isShowing = false;

		if (keyboardView != null) {
			if (keyboardView.getParent() != null) {
				keyboardView.removeListener(this);
				windowManager.removeViewImmediate(keyboardView);
			}
		}

		if (previewPlacerView != null) {
			if (previewPlacerView.getParent() != null) {
				windowManager.removeViewImmediate(previewPlacerView);
			}
		}

		sipKeyboardListener.onKeyboardDismiss();

	}

	/**
	 * Places the preview in overlay coordinates by combining the screen positions of the keyboard
	 * and the overlay with the key's offset. The preview is measured unconstrained first so its
	 * size is known before it is placed.
	 */
	private void showKeyPreview(Key key, int[] windowLocation) {

		int[] location = new int[2];
		previewPlacerView.getLocationOnScreen(location);

		// 如果找不到相应的对象则新建一个
		if (preview == null) {
			preview = new KeyPreview(context, key, keyboardWidth, keyboardView.isUpperCase());
		}

		if (!preview.isShown()) {
			preview.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int makeMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		preview.measure(makeMeasureSpec, makeMeasureSpec);
		// 将预览显示的位置定位在button上面
		int pos = 0;

		// 预览超出键盘右边界时靠右对齐
		if (windowLocation[0] + key.getX() + preview.getMeasuredWidth() > keyboardWidth) {
			pos = (int) (keyboardWidth - preview.getMeasuredWidth() - key.getHorizontalGap() / 2);
		} else {
			if (key.getRect().left == 0) {// Key在第一列，此时预览图出现在键的上面，位置应该左对齐
				pos = (int) (key.getX());
			} else {// Key不在第一列，此时预览图也是出现在上面，但位置应该居中
				pos = (int) (key.getX() + key.getWidth() / 2.0f - preview.getMeasuredWidth() / 2);
			}
		}

		lp.leftMargin = pos;
		// Aligns the preview's bottom with the key's bottom. For example, keyboard y 1500, key y
		// 100, key height 120, overlay y 0 and preview height 200 give 1500 + 100 + 120 - 0 - 200
		// = 1520.
		lp.topMargin = (int) (windowLocation[1] + key.getY() + key.getHeight() - location[1] - preview
				.getMeasuredHeight());

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		preview.setLayoutParams(lp);
		preview.setKey(key, keyboardView.isUpperCase());

		// The preview is added to the overlay the first time; after that the overlay already holds
		// it (and the placeholder once hidden), so only a new layout pass is requested.
		if (previewPlacerView.getChildCount() > 0) {
			previewPlacerView.requestLayout();
		} else {
			previewPlacerView.addView(preview);
		}
	}

	/**
	 * Hides the preview with GONE rather than removing it. Removing and re-adding the placeholder
	 * changes the overlay's child list, which triggers a fresh layout pass.
	 */
	private void hideKeyPreview() {
		if (preview != null) {
			preview.setVisibility(View.GONE);
			if (temp == null) {
				temp = new View(context);
			}
			previewPlacerView.removeView(temp);
			previewPlacerView.addView(temp);
		}
	}

	private void voicePressKey() {
		AudioManager audiom = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Plays the standard key-press sound at volume 0.3.
		audiom.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, (float) 0.3);
	}

	/**
	 * lastCase is true when the keys are upper case (onCharsPressed upper-cases labels then), so
	 * this toggles the case. It acts only on the first-level letter layout; onCapsLockPressed2
	 * does the same for the second-level letter layout.
	 */
	private void onCapsLockPressed(boolean lastCase) {

		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER) {
			if (lastCase) {
				keyboardView.toLowerCase();
			} else {
				keyboardView.toUpperCase();
			}
		}
	}

	private void onCapsLockPressed2(boolean lastCase) {

		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER) {
			if (lastCase) {
				keyboardView.toLowerCase();
			} else {
				keyboardView.toUpperCase();
			}
		}
	}

	/**
	 * When called off the main thread the dismissal is only posted, so afterClickDown can run
	 * before the windows are removed.
	 */
	private void onFinishKeyPressed() {
		dismissKeyboard();
		sipKeyboardListener.afterClickDown();
	}

	/**
	 * Each switch handler acts only when the current layout is one it is meant to leave. It then
	 * sets the target layout (which also records it in sipParams), rebinds the view and requests a
	 * show. This one goes from first-level letter to symbol.
	 */
	private void onSwitchKeyPressed() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	/**
	 * Goes from second-level letter or number to second-level symbol.
	 */
	private void onSwitchKeyPressed2() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	/**
	 * Goes from first-level symbol or number back to first-level letter.
	 */
	private void onBackKeyPressed() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	private void onBackKeyPressed2() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	/**
	 * Goes from first-level symbol or letter to first-level number.
	 */
	private void onDigitalSwitchPressed() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	private void onDigitalSwitchPressed2() {
		if (currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL
				|| currentKeyboard.getFinalKeyboardType() == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER) {
			setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER);
			initKeyboardView();
			showCurrentKeyboard();
		}
	}

	/**
	 * Shared by key-up and long press; a CodeException is logged and the press is otherwise
	 * dropped.
	 */
	private void onDeleKeyPressed() {
		try {
			this.deleteChar();
		} catch (CodeException e) {
			MLog.traceError("error in SipKeyboard.onDeleKeyPressed(): CodeException:" + e.getCode() + e.getMessage());
		}
	}

	/**
	 * The label's case follows lastCase. A character is accepted only while currentLength is below
	 * the max length and the label fully matches the input regex; for example, with a max of 6 and
	 * 6 already typed, the press is ignored. The cryptor insert runs before the count is
	 * incremented, so if it throws, neither the count nor the listener changes.
	 */
	private void onCharsPressed(Key key, boolean lastCase) throws CodeException {
		String inputLabel = lastCase ? key.getLabel().toUpperCase() : key.getLabel().toLowerCase();
		if (currentLength < sipParams.getMaxLength() && matchInputRegex(inputLabel)) {
			if (sipParams.isEncrypt()) {
				sipCryptor.insertMappedValue(sipCryptor.getMappedValue(inputLabel));
			}
			currentLength++;
			sipKeyboardListener.onInsertCharacters(inputLabel);
		}
	}

	/**
	 * 向键盘设置空格键背景图片
	 * 
	 * @param base64Data 图片的Base64编码
	 */
	public void setSpaceKeyIcon(String base64Data) {
		if (base64Data != null && !base64Data.equals("")) {
			getCompleteKeyboard1Letter().setSpaceKeyIcon(base64Data);
			keyboardView.invalidateKey(currentKeyboard.getKey(-9));
		}
	}

	/**
	 * 向键盘设置匹配字符规则
	 */
	public void setMatchRegex(String matchRegex) throws CodeException {
		if (!sipParams.isEncrypt()) {
			return;
		}
		sipCryptor.setMatchReg(matchRegex);
	}

	/**
	 * Returns null whenever encryption is off, even if a cryptor instance is still held.
	 */
	public SipCryptor getSipCryptor() {
		if (!sipParams.isEncrypt()) {
			return null;
		}
		return sipCryptor;
	}

	/**
	 * 设置服务器端随机数
	 */
	public void setServerRandom(String serverRandom) throws CodeException {
		String random = StringUtils.nullToEmpty(serverRandom);
		if (sipParams.isEncrypt()) {
			sipCryptor.setServerRandom(random);
		}
	}

	/**
	 * 清除输入
	 */
	public void clear() throws CodeException {
		if (sipParams.isEncrypt()) {
			sipCryptor.clearAllCharacters();
		}
		currentLength = 0;
	}

	/**
	 * 删除最后光标位置的字符
	 */
	public void deleteChar() throws CodeException {
		if (currentLength > 0) {
			if (sipParams.isEncrypt()) {
				sipCryptor.deleteCharacter();
			}
			currentLength--;
			sipKeyboardListener.onLastCharacterDeleted();
		}
	}

	/**
	 * 获取加密结果。返回SipResult类型数据。
	 */
	public SipResult getEncryptData() throws CodeException {
		if (!sipParams.isEncrypt()) {
			return null;
		}
		if (sipParams.getMinLength() > currentLength) {
			throw new CodeException(-1342111737, "input is shorter than minLength");
		}
		SipResult result =  new SipResult();
		result.setEncryptInput(sipCryptor.getEncryptedValue(sipParams.getOutputValueType()));
		result.setEncryptRandomNum(sipCryptor.getEncryptedClientRandom());		
		return result;
	}

	/**
	 * 检查输入值是否匹配规则
	 */
	public boolean isInputMatchedRegex() throws CodeException {

		if (sipParams.getMatchRegex() == null) {
			return true;
		}
		if (!sipParams.isEncrypt()) {
			return true;
		}
		return sipCryptor.checkCharactersMatchReg(sipParams.getMatchRegex());

	}

	/**
	 * 比较两次输入值是否相等
	 */
	public boolean inputEqualsWith(SipKeyboard sipKeyboard) throws CodeException {
		if (!sipParams.isEncrypt()) {
			return false;
		}
		return sipCryptor.checkInputValueMatch(sipKeyboard.getSipCryptor());
	}

	/**
	 * 设置是否加密
	 * 
	 * @param state
	 *            =false则不加密，返回值是明文 =true则加密，返回值是密文
	 */
	public void setEncryptState(boolean state) {
		try {
			if (state) { // 开启加密
				if (sipCryptor == null) {
					sipCryptor = SipCryptor.createInstance(context);
				}
			} else { // 关闭加密
				if (sipCryptor != null) {
					sipCryptor.destroy();
					sipCryptor = null;
				}
			}
		} catch (Throwable e) {
			MLog.traceError(e.getLocalizedMessage());

		}
	}

	/**
	 * 设置是否展示按键铺面动画
	 */
	public void setShowKeyAnimation(boolean isShow) {
		currentKeyboard.setKeyWithAnimation(isShow);
	}

	/**
	 * 设置是否显示“完成按钮”
	 */
	public void setDoneKeyDisplay(boolean isShow) {
		currentKeyboard.setDoneKeyDisplay(isShow);
	}

	/**
	 * Reports the view's laid-out height, which is 0 before the view has been attached and
	 * measured.
	 */
	public int getHeight() {
		return keyboardView.getHeight();
	}

	/**
	 * 动态切换键盘
	 * 
	 * @param before
	 *            切换前键盘类型
	 * @param after
	 *            切换后键盘类型
	 */
	public void setKeyboardType(FinalKeyboardType before, FinalKeyboardType after) {

		if (before == after) {
			return;
		}
		currentKeyboard = (after == FinalKeyboardType.NUMBER_KEYBOARD ? getNUMBERKeyboard()
				: getCompleteKeyboard1Letter());
		initKeyboardView();
	}

	/**
	 * 动态切换键盘
	 * 
	 * @param final_type
	 *            切换到final_type类型
	 */
	public void setKeyboardType(FinalKeyboardType final_type) {

		if (final_type == null) {
			return;
		}
		sipParams.setFinalKeyboardType(final_type);
		switch (final_type) {
		case COMPLETE_KEYBOARD1_LETTER:
			currentKeyboard = getCompleteKeyboard1Letter();
			break;
		case COMPLETE_KEYBOARD1_SYMBOL:
			currentKeyboard = getCompleteKeyboard1Symbol();
			break;
		case COMPLETE_KEYBOARD1_NUMBER:
			currentKeyboard = getCompleteKeyboard1Number();
			break;
		case COMPLETE_KEYBOARD2_LETTER:
			currentKeyboard = getCompleteKeyboard2Letter();
			break;
		case COMPLETE_KEYBOARD2_SYMBOL:
			currentKeyboard = getCompleteKeyboard2Symbol();
			break;
		case COMPLETE_KEYBOARD2_NUMBER:
			currentKeyboard = getCompleteKeyboard2Number();
			break;
		case NUMBER_KEYBOARD:
			currentKeyboard = getNUMBERKeyboard();
			break;
		default:
			break;
		}

		initKeyboardView();

	}

	/**
	 * 设置对称算法密钥类型
	 */
	public void setKeyAlgType(int type) {
		if (sipCryptor != null) {
			sipCryptor.setKeyAlgType(type);
		}
	}

	/**
	 * 做屏幕转换时键盘保存状态
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("currentlength", currentLength);
		savedInstanceState.putParcelable("SipCryptor", sipCryptor);
		savedInstanceState.putBoolean("isUpper", keyboardView.isUpperCase());
	}

	/**
	 * 做屏幕转换时键盘恢复之前状态
	 */
	public void onRestoreInstanceState(final Bundle savedInstance) {
		currentLength = savedInstance.getInt("currentlength");
		sipCryptor = (SipCryptor) savedInstance.getParcelable("SipCryptor");

		if (savedInstance.getBoolean("isUpper")) {
			keyboardView.toUpperCase();
		} else {
			keyboardView.toLowerCase();
		}
	}

	/**
	 * True for any of the three first-level complete layouts, letter, symbol or number.
	 */
	private boolean isCompleteKeyboard1() {

		FinalKeyboardType tempType = currentKeyboard.getFinalKeyboardType();

		return (tempType == FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER
				|| tempType == FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL || tempType == FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER) ? true
				: false;
	}

	/**
	 * 当前是否为二级全功能键盘
	 * 
	 * @return true当前显示为二级全功能键盘 false当前显示不是二级全功能键盘，可能是数字键盘或者一级全功能键盘
	 */
	public boolean isCompleteKeyboard2() {

		FinalKeyboardType tempType = currentKeyboard.getFinalKeyboardType();
		return (tempType == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER
				|| tempType == FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL || tempType == FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER) ? true
				: false;
	}

	/**
	 * 设置二级键盘的符号切换键字体大小
	 * 
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setSymbolSwitchKeyAttribute(int fontSize) {
		// Both guards return early: a non-positive size means no change, and the size is applied
		// only while a second-level layout is current. It is written to the second-level letter
		// and number models.
		if (fontSize <= 0) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}
		getCompleteKeyboard2Letter().setSymbolSwitchKeyAttribute(fontSize);
		getCompleteKeyboard2Number().setSymbolSwitchKeyAttribute(fontSize);
	}

	/**
	 * 设置二级键盘的字母切换键字体大小
	 * 
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setLetterSwitchKeyAttribute(int fontSize) {
		// Same guards as the symbol setter; the size goes to the second-level symbol and number
		// models.
		if (fontSize <= 0) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}
		getCompleteKeyboard2Symbol().setLetterSwitchKeyAttribute(fontSize);
		getCompleteKeyboard2Number().setLetterSwitchKeyAttribute(fontSize);
	}

	/**
	 * 设置二级键盘的数字切换键字体大小
	 * 
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setNumberSwitchKeyAttribute(int fontSize) {
		// Same guards; the size goes to the second-level letter and symbol models.
		if (fontSize <= 0) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}
		getCompleteKeyboard2Letter().setNumberSwitchKeyAttribute(fontSize);
		getCompleteKeyboard2Symbol().setNumberSwitchKeyAttribute(fontSize);
	}

	/**
	 * 设置二级键盘的标题字体大小
	 * 
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setTitleAttribute(int fontSize, String title) {
		// Proceeds when either the size is positive or a title is given, so a title can be set
		// with a size of 0. All three second-level models receive it.
		if (fontSize <= 0 && title == null) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}
		getCompleteKeyboard2Letter().setTitleAttribute(fontSize, title);
		getCompleteKeyboard2Symbol().setTitleAttribute(fontSize, title);
		getCompleteKeyboard2Number().setTitleAttribute(fontSize, title);
	}

	/**
	 * 设置二级键盘的完成按钮字体大小
	 * 
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setDoneKeyAttribute(int fontSize) {
		// Same guards; the size goes to all three second-level models.
		if (fontSize <= 0) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}
		getCompleteKeyboard2Letter().setDoneKeyAttribute(fontSize);
		getCompleteKeyboard2Symbol().setDoneKeyAttribute(fontSize);
		getCompleteKeyboard2Number().setDoneKeyAttribute(fontSize);
	}

	/**
	 * 设置二级键盘的普通字符按键字体大小
	 * 
	 * @param subKeyboardType
	 *            二级键盘的小键盘类型
	 * @param fontSize
	 *            字号 0为不设置，大于0为设置字号,注意：如果isCompleteKeyboard2() 为false
	 *            则不会修改字号。
	 */
	public void setNormalKeyAttribute(SIPSubKeyboardType subKeyboardType, int fontSize) {

		// The sub-keyboard type selects which second-level model gets the new size for its
		// ordinary keys.
		if (fontSize <= 0) {
			return;
		}
		if (!isCompleteKeyboard2()) {
			return;
		}

		KeyboardModel tempKeyboard = null;
		if (subKeyboardType == SIPSubKeyboardType.SUB_KEYBOARD_TYPE_LETTER) {
			tempKeyboard = getCompleteKeyboard2Letter();
		} else if (subKeyboardType == SIPSubKeyboardType.SUB_KEYBOARD_TYPE_SYMBOL) {
			tempKeyboard = getCompleteKeyboard2Symbol();
		} else if (subKeyboardType == SIPSubKeyboardType.SUB_KEYBOARD_TYPE_NUMBER) {
			tempKeyboard = getCompleteKeyboard2Number();
		}
		tempKeyboard.setNormalKeyTextSize(fontSize);
	}

	/**
	 * A null regex accepts every character. Otherwise the whole label must match, so the regex
	 * "[0-9]" accepts "5" but rejects "a". An invalid pattern is logged and rejects every
	 * character. The pattern is compiled again on every call.
	 */
	private boolean matchInputRegex(String inputLabel) {
		String inputRegex = sipParams.getInputRegex();
		if (inputRegex == null) {
			return true;
		}

		boolean result = false;
		try {
			result = Pattern.matches(inputRegex, inputLabel);
		} catch (PatternSyntaxException e) {
			MLog.traceError("[SipEditText:onInsertCharacters]PatternSyntaxException: " + e.getMessage());
			return result;
		}

		return result;
	}

	/**
	 * Builds the model on first use from the fixed size and the animation flag at that moment;
	 * later calls return the cached instance, so later param changes do not rebuild it. The other
	 * layout getters follow the same pattern.
	 */
	private KeyboardModel getCompleteKeyboard1Letter() {
		if (CompleteKeyboard1Letter == null) {
			CompleteKeyboard1Letter = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER,
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard1Letter(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard1Letter;
	}

	private KeyboardModel getCompleteKeyboard1Symbol() {
		if (CompleteKeyboard1Symbol == null) {
			CompleteKeyboard1Symbol = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL,
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard1Symbol(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard1Symbol;
	}

	private KeyboardModel getCompleteKeyboard1Number() {
		if (CompleteKeyboard1Number == null) {
			CompleteKeyboard1Number = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER,
					keyboardWidth,
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard1Number(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard1Number;
	}

	private KeyboardModel getCompleteKeyboard2Letter() {
		if (CompleteKeyboard2Letter == null) {
			CompleteKeyboard2Letter = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER, 
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard2Letter(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard2Letter;
	}

	private KeyboardModel getCompleteKeyboard2Symbol() {
		if (CompleteKeyboard2Symbol == null) {
			CompleteKeyboard2Symbol = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL,
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard2Symbol(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard2Symbol;
	}

	private KeyboardModel getCompleteKeyboard2Number() {
		if (CompleteKeyboard2Number == null) {
			CompleteKeyboard2Number = new KeyboardModel(
					FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER, 
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(),
					new KeyboardKeysFactory(KeyboardLayout.newCompleteKeyboard2Number(keyboardWidth, keyboardHeight)));
		}
		return CompleteKeyboard2Number;
	}

	/**
	 * The number keyboard model is cached the same way as the complete layouts.
	 */
	private KeyboardModel getNUMBERKeyboard() {
		if (NUMBERKeyboard == null) {
			NUMBERKeyboard = new KeyboardModel(
					FinalKeyboardType.NUMBER_KEYBOARD,
					keyboardWidth, 
					keyboardHeight, 
					sipParams.isWithKeyAnimation(), 
					new KeyboardKeysFactory(KeyboardLayout.newNumberKeyboard(keyboardWidth, keyboardHeight)));

		}
		return NUMBERKeyboard;
	}

	/**
	 * Re-shuffles every model of the current family, first creating any that are missing, so all
	 * three layouts of the family change together before each show. The number branch checks the
	 * type stored in sipParams rather than currentKeyboard.
	 */
	private void refreshAllKeyBoard() {
		if (isCompleteKeyboard1()) {
			// The getters store the new model in the field, which the shuffle calls below then use
			// directly.
			if (CompleteKeyboard1Letter == null) {
				getCompleteKeyboard1Letter();
			}
			if (CompleteKeyboard1Symbol == null) {
				getCompleteKeyboard1Symbol();
			}
			if (CompleteKeyboard1Number == null) {
				getCompleteKeyboard1Number();
			}
			this.CompleteKeyboard1Letter.shuffleKeys(sipParams.getNumberDisorder());
			this.CompleteKeyboard1Symbol.shuffleKeys(sipParams.getNumberDisorder());
			this.CompleteKeyboard1Number.shuffleKeys(sipParams.getNumberDisorder());
		} else if (isCompleteKeyboard2()) {
			if (CompleteKeyboard2Letter == null) {
				getCompleteKeyboard2Letter();
			}
			if (CompleteKeyboard2Symbol == null) {
				getCompleteKeyboard2Symbol();
			}
			if (CompleteKeyboard2Number == null) {
				getCompleteKeyboard2Number();
			}
			this.CompleteKeyboard2Letter.shuffleKeys(sipParams.getNumberDisorder());
			this.CompleteKeyboard2Symbol.shuffleKeys(sipParams.getNumberDisorder());
			this.CompleteKeyboard2Number.shuffleKeys(sipParams.getNumberDisorder());
		} else if (sipParams.getFinalKeyboardType() == FinalKeyboardType.NUMBER_KEYBOARD) {
			if (NUMBERKeyboard == null) {
				getNUMBERKeyboard();
			}
			this.NUMBERKeyboard.shuffleKeys(sipParams.getNumberDisorder());
		}

	}

}
