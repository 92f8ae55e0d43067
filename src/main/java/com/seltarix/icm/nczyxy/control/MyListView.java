/*
 * ListView subclass whose constructors and onMeasure pass straight through to ListView, so it
 * measures and behaves like a plain ListView.
 */
package com.seltarix.icm.nczyxy.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MyListView(Context context) {
		super(context);

	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Passes both specs through unchanged, unlike MyGridView, which replaces the height spec.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
