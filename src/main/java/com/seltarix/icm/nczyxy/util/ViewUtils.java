package com.seltarix.icm.nczyxy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

/**
 * Screen sizes, dp conversion, bitmap shaping and small view helpers shared by the screens.
 */
public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The largest centred circle of the bitmap, transparent outside it (a square bitmap). */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** The bitmap with both sides multiplied by scale. */
    public static Bitmap scaleImage(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether the front activity of the app's current task is of class cls. */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && cls.getName().equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * A copy of background with the QR code drawn in its middle (at 60 % of its shorter side) and
     * the caption centred under the code.
     */
    public static Bitmap mergeBitmap(Context context, Bitmap background, Bitmap qrCode, String caption) {
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        int w = output.getWidth();
        int h = output.getHeight();
        int qrSize = Math.min(w, h) * 3 / 5;
        Rect qrRect = new Rect((w - qrSize) / 2, (h - qrSize) / 2, (w + qrSize) / 2, (h + qrSize) / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(qrCode, null, qrRect, paint);
        if (caption != null) {
            paint.setColor(Color.rgb(0x33, 0x33, 0x33));
            paint.setTextSize(dip2px(context, 16));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(caption, w / 2f, qrRect.bottom + paint.getTextSize() * 1.5f, paint);
        }
        return output;
    }

    /** Sizes the TextView's left drawable (from its layout) to sizeDp square. */
    public static void setDrawableLeft(Context context, TextView textView, int sizeDp) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables[0] != null) {
            int size = dip2px(context, sizeDp);
            drawables[0].setBounds(0, 0, size, size);
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
