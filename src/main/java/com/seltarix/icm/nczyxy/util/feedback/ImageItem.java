package com.seltarix.icm.nczyxy.util.feedback;

import android.graphics.Bitmap;

import com.seltarix.icm.nczyxy.util.ImageUtil;

/**
 * One picture of the device: its file, its thumbnail file (may be null) and, once asked for, a
 * reduced bitmap of it for the feedback screen's grid.
 */
public class ImageItem {

    /** The reduced bitmap covers at least this many pixels each way. */
    private static final int PREVIEW_SIZE = 300;

    public String imagePath;
    public String thumbnailPath;
    private Bitmap bitmap;

    /** The picture read once and kept; null when the file can't be decoded. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = ImageUtil.decodeSampled(imagePath, PREVIEW_SIZE, PREVIEW_SIZE);
        }
        return bitmap;
    }
}
