package com.seltarix.icm.nczyxy.util.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.seltarix.icm.nczyxy.util.ImageUtil;

/**
 * Loads album pictures off the main thread and keeps recent ones in memory. The thumbnail file is
 * read when there is one, else a reduced copy of the picture itself.
 */
public class BitmapCache {

    public interface ImageCallback {
        /** Runs on the main thread; params[0] is the source path that was asked for. */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private static final int PREVIEW_SIZE = 256;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Sized in kilobytes: an eighth of the memory the app may use. */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };

    /**
     * Hands the picture to callback: at once when it is in memory, otherwise after loading it on a
     * worker thread (the view is cleared meanwhile). Nothing happens when both paths are empty.
     */
    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            callback.imageLoad(imageView, cached, sourcePath);
            return;
        }
        imageView.setImageBitmap(null);
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
                if (bitmap == null) {
                    bitmap = ImageUtil.decodeSampled(sourcePath, PREVIEW_SIZE, PREVIEW_SIZE);
                }
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoad(imageView, result, sourcePath);
                    }
                });
            }
        }.start();
    }
}
