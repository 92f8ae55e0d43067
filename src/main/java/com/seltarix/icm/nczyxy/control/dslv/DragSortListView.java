/*
 * Takes over a vertical move larger than the touch slop after a press on a row, then keeps the
 * gesture until the finger lifts; the row under the finger is the target, and the drop listener
 * gets the start and target positions. Rows don't move on screen during the drag; the reorder is
 * left to the listener.
 */
package com.seltarix.icm.nczyxy.control.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows the user reorders: press a row, drag it over another and let go; the
 * DropListener is told the row's old and new position.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * INVALID_POSITION when the press began outside any row; no drag starts then.
	 */
	private int dragFrom = INVALID_POSITION;
	private float downY;
	private boolean dragging;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			downY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragFrom != INVALID_POSITION
				&& Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging && ev.getAction() == MotionEvent.ACTION_MOVE && dragFrom != INVALID_POSITION
				&& Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
			// When the list itself got the move, a copy marked as cancel ends its own scroll and
			// press handling before the drag takes over.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// Released beyond the rows: an upward drag goes to the first position, a downward
				// one to the last.
				to = ev.getY() < downY ? 0 : getCount() - 1;
			}
			if (dropListener != null && to != dragFrom) {
				dropListener.drop(dragFrom, to);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}
}
