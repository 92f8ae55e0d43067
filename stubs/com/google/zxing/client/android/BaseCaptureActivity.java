/*
 * Stand-in for the capture screen of the app's zxing scanner module. The camera is a device and is not
 * driven: a frame is handed to decodeFrame (zxing core decodes it) and a decoded result goes to dealDecode,
 * until reScan asks for the next one.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

public abstract class BaseCaptureActivity extends Activity {
    protected CameraManager cameraManager;
    private boolean decoded;

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** Decodes one camera frame; returns whether it held a code (each result is dealt with once, until reScan). */
    public boolean decodeFrame(Bitmap frame) {
        if (decoded) {
            return false;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (NotFoundException e) {
            return false;
        }
        decoded = true;
        dealDecode(result, frame, 1f);
        return true;
    }

    /** Takes the next decoded frame. */
    public void reScan() {
        decoded = false;
    }

    protected void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
