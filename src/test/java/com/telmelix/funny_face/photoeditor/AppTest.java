/*
 * Gives every Robolectric test a shared base. Its helpers write small PNG photos with known
 * colours, start activities through their full setup, fake a gallery content provider, and pump
 * the main looper until background work finishes. After each test it resets static state in the
 * app and in Glide, Universal Image Loader and FileProvider. Those singletons outlive a single
 * test's Application and would otherwise carry bitmaps, dialogs or settings into the next test.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: small photos written by the test, the gallery, the looper and the app's
 * background work, and a fresh start of the libraries' singletons for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetLibraries() throws Exception {
        // The static loading dialog would otherwise carry over into the next test.
        CDialog.hideLoading();
        Glide.tearDown();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // FileProvider keeps its cache in a private static field; clearing it by reflection makes
        // the next test's provider start empty.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Returns Const to its declared defaults, so no test sees the filter, faces or extension
        // left by an earlier one.
        Const.selection = 0;
        Const.facesArray = null;
        Const.fileExt = ".png";
    }

    /** Writes a PNG photo: a blue ground with a red block in its top-left quarter. */
    protected File photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 80, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(220, 30, 30));
        // The red block covers [0, w/2) x [0, h/2): in a 120x80 photo, (10, 10) is red and (100,
        // 60) is blue, and the centre pixel's top-left neighbour is red.
        canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected Intent intent(Class<?> activity, String key, String value) {
        return new Intent(app, activity).putExtra(key, value);
    }

    /** Runs the main looper and the app's background work until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets worker threads progress between looper runs; after the
            // 15-second deadline, the final assert fails with "timed out".
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the gallery: a content Uri whose MediaStore DATA column names the file. */
    protected static Uri galleryUri(File file) {
        // Registers Gallery under the "gallery" authority; the file's absolute path becomes the
        // Uri's path, which query hands back as the DATA column.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        return Uri.parse("content://gallery" + file.getAbsolutePath());
    }

    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Returns one row, whatever projection, selection or order is asked for.
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
