/*
 * Drives the home screen and the crop screen through their buttons and the results they receive,
 * and checks each intent they start. The first test follows a gallery pick from HomeActivity to
 * StartCropActivity, then a cancelled pick and an unreadable pick, then the my-photos button. The
 * second test rotates a 200 by 100 photo in StartCropActivity, saves it and decodes the file
 * handed to MainActivity. Both tests use the AppTest helpers to write photos, start activities and
 * wait.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telmelix.funny_face.photoeditor.activities.Activity_MyPhotosactivity;
import com.telmelix.funny_face.photoeditor.activities.HomeActivity;
import com.telmelix.funny_face.photoeditor.activities.MainActivity;
import com.telmelix.funny_face.photoeditor.activities.StartCropActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeAndStartCropTest extends AppTest {

    @Test
    public void homePicksAPhotoForCroppingAndOpensMyPhotos() throws Exception {
        File photo = photo("picked.png", 200, 100);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.btn_pick).performClick();
        // The pick button must start its gallery request for a result, and this same intent is
        // later passed to receiveResult so each result answers that request.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryUri(photo)));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(StartCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("picture"));
        // Clearing the started list here means the null check below sees only what the failing
        // picks start, not the crop intent that was already checked.
        shadowOf(home).clearNextStartedActivities();

        // Neither a cancelled pick nor a content uri that matches no file may start the crop
        // screen, and the latest toast must be the no-image text.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.btn_my_photos).performClick();
        assertEquals(Activity_MyPhotosactivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startCropRotatesAndHandsTheCropToTheEditor() throws Exception {
        File photo = photo("wide.png", 200, 100);
        StartCropActivity crop = start(StartCropActivity.class, intent(StartCropActivity.class, "picture", photo.getAbsolutePath()));
        // One rotate click turns the 200 by 100 photo a quarter turn, which is why the saved crop
        // is expected to be 100 wide and 200 high.
        crop.findViewById(R.id.rel_rotate).performClick();
        crop.findViewById(R.id.rel_save).performClick();
        // The editor intent is read only after the activity finishes, so the saved file is
        // complete before it is decoded.
        waitFor(crop::isFinishing);
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap result = BitmapFactory.decodeFile(editor.getStringExtra("picture"));
        assertEquals(100, result.getWidth());
        assertEquals(200, result.getHeight());
    }
}
