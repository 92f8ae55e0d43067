/*
 * Both helpers act on this activity's own window and view tree, so subclasses can call them only
 * once the window exists and the content is set.
 */
package com.seltarix.icm.nczyxy.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

/** The app's screens: a translucent status bar on request and a typed findViewById. */
public class BaseActivity extends FragmentActivity {

    protected void setTranslucentStatus(boolean on) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (on) {
            // The flag is changed on the attributes object, and setAttributes below applies it to
            // the window.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        getWindow().setAttributes(params);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }
}
