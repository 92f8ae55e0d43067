package com.seltarix.icm.nczyxy.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Subclasses implement only textChanged; the before and after callbacks do nothing.
 */
public abstract class TextChangeListener implements TextWatcher {

	/**
	 * Forwards the change to {@link #textChanged}.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Despite the local names, the framework passes the replaced length and then the new
		// length here, which matches the order textChanged expects.
		textChanged(s, start, count, after);
	}

	/**
	 * This method is called to notify you that, within <code>s</code>, the
	 * count characters beginning at <code>start</code> have just replaced old
	 * text that had length <code>before</code>
	 * 
	 * @param s
	 * @param start
	 * @param before
	 * @param count
	 */
	public abstract void textChanged(CharSequence s, int start, int before,
			int count);

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
}
