/*
 * A non-cancelable indeterminate spinner dialog. Both constructors apply the same style, and one
 * also sets the message.
 */
package com.seltarix.icm.nczyxy.control;

import android.app.ProgressDialog;
import android.content.Context;

public class ICMProgressDialog extends ProgressDialog {


	public ICMProgressDialog(Context context, String content) {
		super(context);
		setCancelable(false);
		setProgressStyle(STYLE_SPINNER);
		setIndeterminate(true);
		setMessage(content);
	}

	public ICMProgressDialog(Context context) {
		super(context);
		setCancelable(false);
		setProgressStyle(STYLE_SPINNER);
		setIndeterminate(true);
	}
	
	/**
	 * Titles are shown as the message text, so calling setTitle replaces any message passed to the
	 * constructor.
	 */
	@Override
	public void setTitle(CharSequence title){
		setMessage(title);
	}


}
