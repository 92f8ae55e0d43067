package com.seltarix.icm.nczyxy.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a money field take digits with at most one point and two decimals, and at most maxLen characters.
 */
public class CashierInputFilter implements InputFilter {
	private final int maxLen;

	public CashierInputFilter() {
		this(Integer.MAX_VALUE);
	}

	public CashierInputFilter(int maxLen) {
		this.maxLen = maxLen;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length());
		return result.length() <= maxLen && result.matches("(0|[1-9]\\d*)?(\\.\\d{0,2})?") ? null : "";
	}
}
