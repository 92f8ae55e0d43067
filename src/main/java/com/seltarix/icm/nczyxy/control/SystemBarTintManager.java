package com.seltarix.icm.nczyxy.control;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a screen whose window is translucent (FLAG_TRANSLUCENT_STATUS, set by
 * the screen's setTranslucentStatus(true) before this is made). A view as tall as the status bar is
 * laid over the top of the window's decor view; it starts hidden.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        statusBarTintView = new View(activity);
        statusBarTintView.setVisibility(View.GONE);
        // Without a translucent status bar the window's content starts below the bar, so the tint
        // view would only cover content: it is then kept out of the window.
        if ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
            params.gravity = Gravity.TOP;
            ((ViewGroup) win.getDecorView()).addView(statusBarTintView, params);
        }
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Paints the status bar with a colour or drawable resource, e.g. R.color.status_bar_bg_blue. */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
