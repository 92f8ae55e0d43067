/*
 * GridView whose height is measured to fit all of its rows rather than a height limited by its
 * parent.
 */
package com.seltarix.icm.nczyxy.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MyGridView(Context context) {
		super(context);

	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 重写该方法，达到使GridView适应ScrollView的效果
		 */
		int spec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, spec);
	}
}
