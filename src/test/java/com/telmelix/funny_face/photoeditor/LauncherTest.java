/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric. It
 * then follows the chain of screens one activity at a time, building each from the intent the
 * previous one started. The main looper's clock advances in 100 ms steps, with short real sleeps
 * so that work on other threads can post back. This continues until the last shown class ends in
 * HomeActivity or 20 seconds of wall time pass.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The phone's launcher: starts the activity that the manifest names MAIN and LAUNCHER, runs the main
 * looper and the app's background work, follows each activity that is started, prints its name and
 * writes a screenshot of it to target/screens/<Activity>.png. It fails unless HomeActivity is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsTheApp() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, so the test throws here if this package declares no
        // launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The class name comes from the resolved entry, so the test starts whatever activity the
        // manifest names rather than a fixed class.
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        String last = show(activity);
        // This is a wall-clock deadline of 20000 ms. On timeout the loop simply ends, and the
        // assertion below reports the last activity reached.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !last.endsWith("HomeActivity")) {
            // Advancing the looper's clock by 100 ms lets delayed main-thread posts fire without
            // waiting for them in real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Only the newest activity is asked for a started intent, so anything an earlier
            // screen starts after the switch is never followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                last = show(activity);
            }
            // The real sleep gives background threads time to finish and post their results to the
            // main looper.
            Thread.sleep(10);
        }
        assertEquals("com.telmelix.funny_face.photoeditor.activities.HomeActivity", last);
    }

    private static String show(Activity activity) throws Exception {
        // Runs pending main-thread work first, so the screenshot shows the screen after its queued
        // posts have run.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs a window that has been
        // measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by the simple class name, so a second visit to the same activity
        // overwrites its earlier screenshot.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity.getClass().getName();
    }
}
