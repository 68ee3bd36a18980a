// Small working replacement for AmniXSkinSmooth, in plain Java: smoothing blends a working copy of
// the bitmap with a box blur of itself, whiteness moves each colour towards white.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {

    private static final AmniXSkinSmooth INSTANCE = new AmniXSkinSmooth();

    private Bitmap bitmap;
    private int[] pixels;

    public static AmniXSkinSmooth getInstance() {
        return INSTANCE;
    }

    /** Keeps a mutable copy to work on; the flag (the screen passes false) is not used here. */
    public void storeBitmap(Bitmap source, boolean flag) {
        bitmap = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void initSdk() {
        if (bitmap != null) {
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void unInitSdk() {
        pixels = null;
    }

    /** level 0..800: the weight of the blur in the blend. */
    public void startSkinSmoothness(int level) {
        if (pixels == null || level <= 0) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int radius = Math.max(1, Math.min(w, h) / 80);
        int[] blurred = new int[pixels.length];
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, w, h, 1, w, radius);
        boxBlur(tmp, blurred, h, w, w, 1, radius);
        float weight = Math.min(1f, level / 800f);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = mix(pixels[i], blurred[i], weight);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** f 0..20: each colour moves towards 255 by up to a third of the way. */
    public void startSkinWhiteness(float f) {
        if (pixels == null || f <= 0) {
            return;
        }
        float amount = Math.min(1f, f / 20f) / 3f;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = mix(pixels[i], 0xffffffff, amount);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Moves each colour of p towards that of toward by weight 0..1, keeping p's alpha. */
    private static int mix(int p, int toward, float weight) {
        int out = p & 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = (p >> shift) & 0xff;
            out |= (c + Math.round((((toward >> shift) & 0xff) - c) * weight)) << shift;
        }
        return out;
    }

    public Bitmap getBitmapAndFree() {
        Bitmap result = bitmap;
        bitmap = null;
        return result;
    }

    /**
     * Averages each colour over 2 * r + 1 neighbours along lines of length len (edges repeated):
     * element i of line l is at l * lineStep + i * step.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[3];
            for (int i = -r; i <= r; i++) {
                add(sum, in[base + Math.max(0, Math.min(i, len - 1)) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (in[base + i * step] & 0xff000000) | (sum[2] / n << 16) | (sum[1] / n << 8) | (sum[0] / n);
                add(sum, in[base + Math.min(i + r + 1, len - 1) * step], 1);
                add(sum, in[base + Math.max(i - r, 0) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int p, int sign) {
        sum[0] += sign * (p & 0xff);
        sum[1] += sign * ((p >> 8) & 0xff);
        sum[2] += sign * ((p >> 16) & 0xff);
    }
}
