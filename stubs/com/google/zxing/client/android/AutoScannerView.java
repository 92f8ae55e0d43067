/*
 * Stand-in for the scanner module's viewfinder (a View over the camera preview): draws the scan frame, and a
 * grey veil while the network is down.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public class AutoScannerView extends View {
    private final Paint paint = new Paint();
    private CameraManager cameraManager;
    private boolean showNetError;

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void setShowNetError(boolean showNetError) {
        this.showNetError = showNetError;
        invalidate();
    }

    public boolean isShowNetError() {
        return showNetError;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3, left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        if (showNetError) {
            canvas.drawColor(0x99000000);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(cameraManager == null ? Color.GRAY : Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
