package webkit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a web page's content above the soft keyboard where adjustResize does not resize it (full-screen
 * or translucent windows): the content view's height follows the visible part of the window.
 */
public class KeyBoardListener {
	private final Activity activity;
	private View content;
	private int usableHeightPrevious;

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		if (frame == null || frame.getChildCount() == 0) {
			return;
		}
		content = frame.getChildAt(0);
		if (content.getTag(android.R.id.content) != null) {
			return; // already listening
		}
		content.setTag(android.R.id.content, this);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		content.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		if (usableHeight <= 0 || usableHeight == usableHeightPrevious) {
			return;
		}
		int fullHeight = content.getRootView().getHeight();
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// the keyboard takes more than a quarter of the screen: shrink to the visible part; else fill again
		lp.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		content.requestLayout();
		usableHeightPrevious = usableHeight;
	}
}
