/*
 * Holds app-wide constants and mutable static state shared between screens, plus screen-size
 * helpers read from the system display metrics.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.content.res.Resources;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;

/**
 * Settings and shared state of the screens. The screen sizes come from the system display
 * metrics, so no Context is needed.
 */
public class Const {
    /**
     * Values of the "stickerType" extra. Both are non-zero, so a missing extra (0) is neither.
     */
    public static final int STICKER_TYPE_ADDON = 1;
    public static final int STICKER_TYPE_HAIR = 2;

    /**
     * Number of items in the editor's bottom row: gallery, stickers, smoothing, hair, filter, crop.
     */
    public static final int mainMenuCnt = 6;

    /**
     * After this many sticker saves the counter in StickerOperationActivity starts again.
     */
    public static final int AdStickcnt = 3;

    /**
     * Index of the selected filter, 0 = "Original".
     */
    public static int selection = 0;

    /**
     * The last faces found, null when none.
     */
    public static SparseArray<Face> facesArray;

    /**
     * Extension, with its dot, that saved images are named with.
     */
    public static String fileExt = ".png";

    /**
     * Takes the extension of the picture's path, e.g. ".jpg". A path without one leaves fileExt.
     */
    public static void setFileExtension(String path) {
        if (path == null) {
            return;
        }
        // A dot before the last slash belongs to a folder: in "/a.b/photo" the dot is at index 2
        // and the last slash at 4, so fileExt stays; with no dot at all, -1 is never greater than
        // lastIndexOf('/').
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            fileExt = path.substring(dot);
        }
    }

    public static int getScreenWidth() {
        // The whole display in pixels of the system resources, which is the size ImageUtils scales
        // against.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Truncates: 3 dp at density 2.625 is 7.875, returned as 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
