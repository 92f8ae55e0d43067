package com.seltarix.icm.nczyxy.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture code of the registration and password screens. createBitmap() makes a new random
 * code and returns its picture (skewed letters of random colours over noise lines); getCode()
 * returns the code of the last picture made.
 */
public class VCodeUtils {

    /** Letters and digits that can't be mistaken for each other (no 0/O, 1/l/I). */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int LINE_COUNT = 5;
    private static VCodeUtils instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized VCodeUtils getInstance() {
        if (instance == null) {
            instance = new VCodeUtils();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = (int) (100 * density);
        int height = (int) (40 * density);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        float step = width / (CODE_LENGTH + 1f);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomDarkColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            float y = height * 0.65f + (random.nextFloat() - 0.5f) * height * 0.2f;
            canvas.drawText(code, i, i + 1, step * (i + 0.5f), y, paint);
        }
        paint.setStrokeWidth(density);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomDarkColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    private int randomDarkColor() {
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }

    public String getCode() {
        return code;
    }
}
