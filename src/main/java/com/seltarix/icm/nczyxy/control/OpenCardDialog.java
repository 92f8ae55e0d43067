/*
 * Dialog offering two radio-button choices with caller-set click listeners, a settable title, and
 * a close icon that dismisses it. The layout is inflated and installed once in the constructor.
 * After construction, the title, item texts and listeners can be set at any time.
 */
package com.seltarix.icm.nczyxy.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

public class OpenCardDialog extends Dialog {

	private TextView      titleTxv;
	private RadioButton     open_hand_ring 	;
	private RadioButton     open_HCE		;
	private ImageView 		close			;
	
	public OpenCardDialog(Context context) {
		super(context, R.style.dialog);
		setCustomView();
	}

	public OpenCardDialog(Context context, int themeIndex) {
		super(context, R.style.dialog);
		setCustomView();
	}

	/**
	 * Looks up the title, both radio buttons and the close icon before the view is installed,
	 * since the setters below write to these fields.
	 */
	@SuppressLint("InflateParams")
	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.card_open_dialog, null);
		titleTxv = (TextView) mView.findViewById(R.id.choice_card_title);
		open_hand_ring = (RadioButton)mView.findViewById(R.id.open_hand_ring);
		open_HCE	 = (RadioButton)mView.findViewById(R.id.open_hce);
		close        = (ImageView) mView.findViewById(R.id.close_card_open);
		close.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Installs the view through Dialog's own setContentView, bypassing this class's override.
		super.setContentView(mView);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTxv.setText(title);
	}
	public void setItem1(CharSequence title) {
		open_hand_ring.setText(title);
	}
	public void setItem2(CharSequence title) {
		open_HCE.setText(title);
	}

	/**
	 * Resolves the resource to text and routes it through setTitle(CharSequence), so both
	 * overloads write to the same TextView instead of the window title.
	 */
	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}

	@Override
	public void setContentView(View view) {
		
	}

	public void setPositiveText(CharSequence text) {
		
	}

	public void setNegativeText(CharSequence text) {
		
	}

	public void setOnPositiveListener(android.view.View.OnClickListener listener) {
		
	}

	public void setOnNegativeListener(android.view.View.OnClickListener listener) {
		
	}

	/**
	 * Replaces any earlier listener on the first choice. The dialog stays open after these clicks,
	 * so the listener must call dismiss if it needs to.
	 */
	public void setOpenHandRingListener(View.OnClickListener listener) {
		open_hand_ring.setOnClickListener(listener);
	}

	public void setOpenHCEListener(View.OnClickListener listener) {
		open_HCE.setOnClickListener(listener);
	}

	public void setMessage(CharSequence message) {
		
	}

}
