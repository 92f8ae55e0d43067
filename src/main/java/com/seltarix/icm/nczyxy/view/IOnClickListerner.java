/*
 * Wraps a click listener so the wrapped listener's onClick runs first and the given dialog is
 * dismissed afterwards.
 */
package com.seltarix.icm.nczyxy.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Method;

public class IOnClickListerner implements OnClickListener{
	private OnClickListener mainClickEvent;
	private AlertDialog dialog;
	
	public IOnClickListerner(OnClickListener mainClickEvent,AlertDialog dialog){
		this.mainClickEvent = mainClickEvent;
		this.dialog = dialog;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		try {
			final Class<?>[] onclickTypes={View.class};
			Method onClick = OnClickListener.class.getMethod("onClick", onclickTypes);
			// If the wrapped listener is null or throws, the exception lands in the catch below
			// and the dismiss is skipped, leaving the dialog open.
			onClick.invoke(mainClickEvent, v);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
