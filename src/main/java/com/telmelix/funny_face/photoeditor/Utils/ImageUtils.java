/*
 * Loads a picture from a path in two steps sized to the screen. First it decodes with the largest
 * power-of-two sample size that still covers the screen, then it scales down with filtering if the
 * result is still larger. Both steps pass null through, so an unreadable file yields null from
 * getScaledAndCompressedBitmap. One lazily created instance is shared.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales pictures to about the screen's size. A file that can't be decoded gives null.
 */
public class ImageUtils {
    private static ImageUtils instance;

    private ImageUtils() {
    }

    public static ImageUtils getInstant(Context context) {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Decodes the file sampled down by a power of two, as long as it stays at least the screen's
     * size in both directions.
     */
    public Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions; an unreadable file leaves them at or below zero.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int reqWidth = Const.getScreenWidth();
        int reqHeight = Const.getScreenHeight();
        int sampleSize = 1;
        // Example: a 4320x7680 file on a 1080x1920 screen passes at 2 (2160x3840) and at 4
        // (1080x1920) but not at 8, so it decodes at 1080x1920.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales a bitmap larger than the screen down to fit it, keeping its aspect. A bitmap that
     * already fits is returned as it is.
     */
    public Bitmap getScaledBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int maxWidth = Const.getScreenWidth();
        int maxHeight = Const.getScreenHeight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit: 2000x1000 on a 1080x1920 screen gives min(0.54,
        // 1.92) = 0.54, so the result is 1080x540.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // At least 1 px, so a very thin bitmap doesn't round down to zero.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public Bitmap getScaledAndCompressedBitmap(String path) {
        return getScaledBitmap(getCompressedBitmap(path));
    }
}
