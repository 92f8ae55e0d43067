package com.seltarix.icm.nczyxy.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A small red label ("new", a count) laid over a corner of another view. The target view is moved
 * into a FrameLayout that takes its place and layout params in its parent, and the badge is the
 * second child of that frame. A badge starts hidden: show() makes it visible.
 */
public class BadgeView extends TextView {

    /** Corners for setBadgePosition: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
    private static final int[] POSITION_GRAVITY = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

    private int badgePosition = 2;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        horizontalMargin = verticalMargin = (int) (5 * density);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE5, 0x39, 0x35));
        background.setCornerRadius(8 * density);
        setBackground(background);
        setVisibility(GONE);
        attachTo(target);
    }

    /** Puts the badge on tab number index of a tab bar. */
    public BadgeView(Context context, TabWidget tabWidget, int index) {
        this(context, tabWidget.getChildTabViewAt(index));
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (parent.getChildCount() == 2 && parent.getChildAt(1) instanceof BadgeView) {
            // The target already wears a badge (a row view bound again): this badge replaces it.
            parent.removeViewAt(1);
            parent.addView(this, params);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, params);
            parent.addView(frame, index, targetParams);
        }
        applyLayout();
    }

    private void applyLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = POSITION_GRAVITY[badgePosition - 1];
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(params);
    }

    /** position: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre of the target. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    /** Distances in pixels from the target's edges at the badge's corner. */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyLayout();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
