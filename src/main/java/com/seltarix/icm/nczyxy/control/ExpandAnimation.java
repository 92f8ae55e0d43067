/*
 * Slides a view in or out by animating its bottom margin over 500 ms with ease-in-out timing. The
 * constructor first sets the view's height from a dimension resource. Each frame then sets the
 * margin from the view's current height and asks the parent to lay out again. The view must sit in
 * a LinearLayout, since its layout params are cast to LinearLayout.LayoutParams.
 */
package com.seltarix.icm.nczyxy.control;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.seltarix.icm.nczyxy.R;

public class ExpandAnimation extends Animation {
	private View mTargetView;
	private boolean isExpandDown;

	public ExpandAnimation(View view, boolean isExpandDown, int height) {
		mTargetView = view;
		this.isExpandDown = isExpandDown;
		setDuration(500);
		setInterpolator(new AccelerateDecelerateInterpolator());
		// Keeps the final margin once the animation ends.
		setFillAfter(true);
		resetViewHeight(view, height);
	}

	private void resetViewHeight(View view, int itemCount) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.height = view
				.getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen._bottom_item_height);
		view.setLayoutParams(lp);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		int height = mTargetView.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTargetView.getLayoutParams();
		// Expanding moves the margin from -height to 0, and collapsing moves it from 0 to -height.
		// With height 120 at time 0.5 both give -60; at time 1 they give 0 and -120.
		lp.bottomMargin = isExpandDown ? -height
				+ (int) (height * interpolatedTime)
				: -(int) (height * interpolatedTime);
		mTargetView.setLayoutParams(lp);
		// The parent must lay out again so that siblings move as the margin changes.
		mTargetView.getParent().requestLayout();
	}

}
