/*
 * Stand-in for the QR and bar-code helper that the app's scanner module ships (com.google.zxing.QRCodeUtil,
 * in no served artifact): the bitmaps are encoded with zxing core (com.google.zxing:core).
 */
package com.google.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeUtil {

    /** A black-on-white QR code of size x size pixels (UTF-8, error correction H so that a logo fits). */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints));
    }

    /** A QR code with the logo drawn in its middle, a fifth of its width. */
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) throws WriterException {
        Bitmap qr = createQRCode(content, size);
        if (logo != null) {
            int side = qr.getWidth() / 5, left = (qr.getWidth() - side) / 2, top = (qr.getHeight() - side) / 2;
            new Canvas(qr).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return qr;
    }

    /** A Code 128 bar code of width x height pixels, with its text below when displayCode; null if it can't be encoded. */
    public static Bitmap creatBarcode(Context context, String content, int width, int height, boolean displayCode) {
        int textHeight = displayCode ? Math.max(height / 6, 12) : 0;
        try {
            Bitmap bars = toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height - textHeight));
            if (!displayCode) {
                return bars;
            }
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bars, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(textHeight * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, width / 2f, height - textHeight * 0.2f, paint);
            return out;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
