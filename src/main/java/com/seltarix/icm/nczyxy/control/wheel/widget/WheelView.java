/*
 * Rebuilds a column of text rows after every change, showing a window of up to visibleItems items
 * with the current one highlighted. Row taps and vertical drags both end in setCurrentItem, which
 * clamps the index to the adapter's range and notifies listeners only when the index changes.
 */
package com.seltarix.icm.nczyxy.control.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.control.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker: shows the visible items around the current one (highlighted); a tap on a row or a
 * vertical swipe moves the current item.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5, currentItem;
	private float downY;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item without notifying listeners.
		currentItem = 0;
		refresh();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy so a listener may add listeners while being notified.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, index);
			}
		}
		refresh();
	}

	private void refresh() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// Centres the window on the current item but keeps it inside the list: with 20 items and 5
		// visible, item 10 shows 8 to 12, item 1 shows 0 to 4, item 19 shows 15 to 19; with fewer
		// items than rows, first is 0.
		int first = Math.max(0, Math.min(currentItem - visibleItems / 2, adapter.getItemsCount() - visibleItems));
		for (int i = first; i < Math.min(adapter.getItemsCount(), first + visibleItems); i++) {
			TextView row = new TextView(getContext());
			row.setText(adapter.getItemText(i));
			row.setGravity(Gravity.CENTER);
			row.setPadding(0, 12, 0, 12);
			row.setTextColor(i == currentItem ? Color.BLACK : Color.GRAY);
			row.setBackgroundColor(i == currentItem ? 0xFFDDE6F7 : Color.TRANSPARENT);
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Once a drag passes 24 px the gesture is taken from the rows, so their click listeners
		// don't fire.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > 24;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
			// A 100 px upward drag over 40 px rows gives round(2.5) = 3 items forward; a downward
			// drag moves back.
			int rows = Math.round((downY - ev.getY()) / Math.max(1, getChildAt(0).getHeight()));
			setCurrentItem(currentItem + rows);
		}
		return true;
	}
}
