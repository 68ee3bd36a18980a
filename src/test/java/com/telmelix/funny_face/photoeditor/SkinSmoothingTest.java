/*
 * Opens SkinSmoothningActivity on a 160 by 120 photo, taps the smoothing bar and then the
 * brightness bar, and checks the pixels shown after each change. It finishes by comparing the file
 * returned on done with the shown bitmap. Each slider change is detected by the image view holding
 * a new Bitmap object, so the waits compare by identity rather than by pixels.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telmelix.funny_face.photoeditor.activities.SkinSmoothningActivity;

import org.junit.Test;

import java.io.File;

public class SkinSmoothingTest extends AppTest {

    @Test
    public void slidersChangeThePixelsAndDoneHandsBackTheFile() throws Exception {
        File photo = photo("face.png", 160, 120);
        Bitmap original = BitmapFactory.decodeFile(photo.getAbsolutePath());
        SkinSmoothningActivity skin = start(SkinSmoothningActivity.class, intent(SkinSmoothningActivity.class, "imagePath", photo.getAbsolutePath()));
        ImageView view = skin.findViewById(R.id.imageView);

        Bitmap before = shown(view);
        slide(skin.findViewById(R.id.smoothingBar));
        // The wait ends only when the view shows a different Bitmap object; a change made in place
        // to the same bitmap would not end it.
        waitFor(() -> shown(view) != before);
        Bitmap smoothed = shown(view);
        // Smoothing must change the pixel at 80,58 compared with the file as decoded from disk.
        assertNotEquals(original.getPixel(80, 58), smoothed.getPixel(80, 58));

        slide(skin.findViewById(R.id.brightnessBar));
        waitFor(() -> shown(view) != smoothed);
        int ground = shown(view).getPixel(150, 110);
        // The brightness tap must raise the red channel of the corner pixel at 150,110 above its
        // value in the file.
        assertTrue(Color.red(ground) > Color.red(original.getPixel(150, 110)));

        skin.findViewById(R.id.done).performClick();
        waitFor(skin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(skin).getResultCode());
        File result = new File(shadowOf(skin).getResultIntent().getStringExtra("myResult"));
        // sameAs compares size and every pixel, so the returned file must hold exactly what the
        // view shows.
        assertTrue(BitmapFactory.decodeFile(result.getAbsolutePath()).sameAs(shown(view)));
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A finger taps the bar at three quarters of its width. */
    private static void slide(SeekBar bar) {
        long now = SystemClock.uptimeMillis();
        // The bar is tapped at three quarters of its width and at its vertical middle; down and up
        // at the same point act as a tap that moves the progress there.
        float x = bar.getWidth() * 0.75f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
