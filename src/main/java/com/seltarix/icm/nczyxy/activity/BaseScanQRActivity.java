/*
 * Base for QR scanning screens built on BaseCaptureActivity. It applies a translucent, tinted
 * status bar on KitKat and later, and gives each resume a new CameraManager. It also tells the
 * scan view whether the network is down. Decoded results are dropped while the network error is
 * shown; otherwise a beep and vibration play and the result is passed to the subclass's
 * handleResult.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.util.InternetUtil;

public abstract class BaseScanQRActivity extends BaseCaptureActivity {
    protected AutoScannerView scanView;
    protected SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int currentApiVersion = Build.VERSION.SDK_INT;
        // The translucent status bar and its tint are applied only from API 19, where
        // FLAG_TRANSLUCENT_STATUS exists.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {//沉浸式状态栏的兼容性
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);//通知栏所需颜色
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onResume() {
        super.onResume();

        View rootView = getRootView(this);
        // Makes the layout's root view fit the system windows so the content is not drawn under
        // the translucent status bar.
        rootView.setFitsSystemWindows(true);

        // A new CameraManager is created on each resume and passed to scanView when one is set.
        cameraManager = new CameraManager(getApplication());
        if (scanView != null) {
            // The network state is checked on every resume, so the error overlay follows
            // connectivity changes between visits.
            scanView.setShowNetError(!InternetUtil.isNetWorking(this));
            scanView.setCameraManager(cameraManager);
        }
    }

    private View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Subclasses may set surfaceView themselves; otherwise the preview_view in the layout is
        // used.
        if (surfaceView == null) {
            return (SurfaceView) findViewById(R.id.preview_view);
        }
        return surfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // While the network error is shown, decoded codes are ignored, with no beep and no
        // handleResult call.
        if (scanView != null && scanView.isShowNetError()) {
            return;
        }
        playBeepSoundAndVibrate();
        handleResult(rawResult, barcode);
    }

    /**
     * Called after a successful decode with the zxing result and the captured bitmap; subclasses
     * decide what the scanned content does.
     */
    protected abstract void handleResult(Result result, Bitmap bitmap);

}
