/*
 * Stand-in for the camera driver of the app's zxing scanner module (a device, not rebuilt): it opens no
 * camera; BaseCaptureActivity.decodeFrame takes the frames instead.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;

public class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
