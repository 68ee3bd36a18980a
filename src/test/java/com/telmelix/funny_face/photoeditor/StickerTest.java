/*
 * Exercises StickerOperationActivity. Opening it on a photo fits the photo into a frame view.
 * Picking a category and tapping a sticker adds an ImageSticker as the frame's third child. Done
 * writes the composed frame to a file and returns its path in the result. Face-based stickers read
 * the faces in Const.facesArray and the image size stored in Preference, which foundFace plants
 * before an activity starts. Other tests flip, fade, move, resize, tint, swap and delete stickers
 * through buttons and touch events, then read back layout and pixels. The helpers wait on the
 * grid's adapter and the frame's child count because stickers appear asynchronously.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.telmelix.funny_face.photoeditor.Utils.Const;
import com.telmelix.funny_face.photoeditor.Utils.Preference;
import com.telmelix.funny_face.photoeditor.activities.MainActivity;
import com.telmelix.funny_face.photoeditor.activities.StickerOperationActivity;
import com.telmelix.funny_face.photoeditor.stickerView.ImageSticker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StickerTest extends AppTest {

    @Test
    public void tattooIsAddedAndDoneHandsBackTheFittedFrameWithIt() throws Exception {
        File photo = photo("wide.png", 200, 100);
        StickerOperationActivity stickers = open(photo, Const.STICKER_TYPE_ADDON);
        ViewGroup frame = stickers.findViewById(R.id.backgroundlayout2);
        // The 200 by 100 photo is fitted to a 300 by 150 frame, which keeps its 2:1 ratio.
        assertEquals(300, frame.getWidth());
        assertEquals(150, frame.getHeight());

        ImageSticker tattoo = addTattoo(stickers);
        // Category position 2 holds tattoos, and the first sticker in the grid is tattoo 0.
        assertEquals("symbol/tattoo/0.webp", tattoo.getPath());

        stickers.findViewById(R.id.stickdone).performClick();
        waitFor(stickers::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(stickers).getResultIntent().getStringExtra("myResult22"));
        assertEquals(300, result.getWidth());
        assertEquals(150, result.getHeight());
        // The photo is scaled to the frame size without filtering. Pixels at 20,20 and 280,130,
        // away from the sticker, must match exactly, while 155,90 lies under the sticker and must
        // differ.
        Bitmap shown = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()), 300, 150, false);
        assertEquals(shown.getPixel(20, 20), result.getPixel(20, 20));
        assertEquals(shown.getPixel(280, 130), result.getPixel(280, 130));
        assertNotEquals(shown.getPixel(155, 90), result.getPixel(155, 90));
    }

    @Test
    public void beardRunsFaceDetectionAndIsAddedUnplacedWithTheNoFaceToast() throws Exception {
        StickerOperationActivity stickers = open(photo("face.png", 200, 100), Const.STICKER_TYPE_ADDON);
        ImageSticker beard = tapFirstSticker(stickers);
        // With no face data, the nf toast is shown but the beard is still added.
        assertEquals(stickers.getString(R.string.nf), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("symbol/beard/0.webp", beard.getPath());
        assertEquals(100, beard.layGroup.getWidth());
        // A left of 100 centres the 100-wide beard across the 300-wide frame, since (300 - 100) /
        // 2 = 100.
        assertEquals(100, beard.layGroup.getLeft());
        assertEquals(45, beard.layGroup.getTop());
    }

    @Test
    public void tieIsPlacedUnderTheFoundFaceInTheFramesScale() throws Exception {
        File photo = photo("tie.png", 200, 100);
        // The face must be planted before the activity opens, because that is when the activity
        // reads it.
        foundFace(200, 100);
        StickerOperationActivity stickers = open(photo, Const.STICKER_TYPE_ADDON);
        // Category position 3 holds ties.
        tap(stickers.findViewById(R.id.stickercategoryrecycleview), 3, R.id.mainLyt);
        idle();
        ImageSticker tie = tapFirstSticker(stickers);
        assertEquals("symbol/tie/0.webp", tie.getPath());
        // These expected values are in frame pixels, derived from the face planted at 70,44 with
        // size 60 by 48 on a 200 by 100 image.
        assertEquals(114, tie.layoutParams.topMargin);
        assertEquals(75, tie.layoutParams.leftMargin);
        assertEquals(60, tie.layoutParams.width);
    }

    @Test
    public void aNewPhotoInTheEditorIsNotGivenTheLastPhotosFaces() throws Exception {
        // A face is planted before the editor opens a new photo. The sticker screen reached from
        // there must still show the nf toast, so these old faces must not be used.
        foundFace(200, 100);
        MainActivity main = start(MainActivity.class, intent(MainActivity.class, "picture", photo("next.png", 200, 100).getAbsolutePath()));
        main.findViewById(R.id.rel_btn_sticker).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        StickerOperationActivity stickers = start(StickerOperationActivity.class, asked);
        RecyclerView grid = stickers.findViewById(R.id.stickerrecycleview);
        waitFor(() -> grid.getAdapter() != null);
        idle();
        tapFirstSticker(stickers);
        assertEquals(stickers.getString(R.string.nf), ShadowToast.getTextOfLatestToast());
    }

    /** Leaves what a detection that found one face on a photo of this size leaves behind. */
    private void foundFace(int width, int height) {
        new Preference(app).setInteger("myImageWidth", width);
        new Preference(app).setInteger("myImageHeight", height);
        Const.facesArray = new SparseArray<>();
        // Plants one face with id 0 at 70,44 that is 60 wide and 48 high. The remaining arguments
        // are zeros and ones, with no landmarks or contours.
        Const.facesArray.put(0, new Face(0, new PointF(70, 44), 60, 48, 0, 0, 0, new Landmark[0], new Contour[0], 1, 1, 1, 1));
    }

    @Test
    public void hairstyleIsTintedWithAColourOfTheStrip() throws Exception {
        StickerOperationActivity hair = open(photo("hair.png", 200, 100), Const.STICKER_TYPE_HAIR);
        ImageSticker sticker = tapFirstSticker(hair);
        ViewGroup frame = hair.findViewById(R.id.backgroundlayout2);
        hair.findViewById(R.id.stickColor).performClick();
        idle();
        // Position 2 of the colour strip is #D58745.
        tap(hair.findViewById(R.id.colorRecyclerView), 2, R.id.color_tv);
        assertEquals("#D58745", sticker.getsColor());

        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(150, 75);
        int plain = MainActivity.getbitmapfromsticker(app, "hairstyles/long/0.webp").getPixel(100, 100);
        // The tint scales each channel by the tint's value over 255, within 2. For example, a
        // plain red of 200 becomes about 200 * 213 / 255 = 167, since 0xD5 = 213, 0x87 = 135 and
        // 0x45 = 69.
        assertEquals(Color.red(plain) * 0xD5 / 255f, Color.red(pixel), 2);
        assertEquals(Color.green(plain) * 0x87 / 255f, Color.green(pixel), 2);
        assertEquals(Color.blue(plain) * 0x45 / 255f, Color.blue(pixel), 2);
    }

    @Test
    public void stickerFlipsFadesMovesAndDeleteReselectsTheTopmost() throws Exception {
        StickerOperationActivity stickers = open(photo("ops.png", 200, 100), Const.STICKER_TYPE_ADDON);
        ImageSticker first = addTattoo(stickers);
        // stickAdd adds another sticker, so the frame now has four children and the new sticker is
        // at index 3.
        stickers.findViewById(R.id.stickAdd).performClick();
        idle();
        ViewGroup frame = stickers.findViewById(R.id.backgroundlayout2);
        ImageSticker second = (ImageSticker) frame.getChildAt(3);

        Bitmap plain = picture(second);
        stickers.findViewById(R.id.flipVertical).performClick();
        Bitmap flipped = picture(second);
        // Rows 20 and 179 must differ first, otherwise the flip check below would prove nothing.
        // 179 = 199 - 20, which mirrors row 20 in a 200-high picture.
        assertNotEquals(plain.getPixel(100, 20), plain.getPixel(100, 179));
        assertEquals(plain.getPixel(100, 20), flipped.getPixel(100, 179));
        assertEquals(plain.getPixel(100, 179), flipped.getPixel(100, 20));

        stickers.findViewById(R.id.stickOpacity).performClick();
        ViewGroup bar = stickers.findViewById(R.id.opacity_seekbar_layout);
        ((SeekBar) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).setProgress(51);
        assertEquals(0.2f, second.getOpacity(), 0.01f);
        // Only the selected sticker fades; the first sticker stays fully opaque.
        assertEquals(1f, first.getOpacity(), 0f);

        touch(frame, MotionEvent.ACTION_DOWN, 150, 75);
        touch(frame, MotionEvent.ACTION_MOVE, 180, 95);
        touch(frame, MotionEvent.ACTION_UP, 180, 95);
        idle();
        // The drag moves the sticker by +30, +20, so it started at left 100 and top 25.
        assertEquals(130, second.layGroup.getLeft());
        assertEquals(45, second.layGroup.getTop());

        int width = second.layGroup.getWidth(), height = second.layGroup.getHeight();
        // Pressing 4 px inside the bottom-right corner and dragging 30 px outward grabs the resize
        // handle.
        touch(frame, MotionEvent.ACTION_DOWN, second.layGroup.getRight() - 4, second.layGroup.getBottom() - 4);
        touch(frame, MotionEvent.ACTION_MOVE, second.layGroup.getRight() + 26, second.layGroup.getBottom() + 26);
        touch(frame, MotionEvent.ACTION_UP, second.layGroup.getRight() + 26, second.layGroup.getBottom() + 26);
        idle();
        assertTrue(second.layGroup.getWidth() > width);
        // The height must follow the width with the old ratio, that is new width * old height /
        // old width, within 2.
        assertEquals(second.layGroup.getWidth() * height / (float) width, second.layGroup.getHeight(), 2);

        // Style position 2 replaces the selected sticker's picture with tattoo 2 while keeping the
        // same sticker.
        tap(stickers.findViewById(R.id.recyclerView), 2, R.id.hair_styleImage);
        assertEquals("symbol/tattoo/2.webp", second.getPath());
        assertNotEquals(plain.getPixel(100, 100), picture(second).getPixel(100, 100));

        assertFalse(controlsShown(first));
        // The press lands near the second sticker's top-left corner at 130,45 and removes it,
        // leaving three children, and the first sticker's controls are shown again.
        touch(frame, MotionEvent.ACTION_DOWN, 135, 50);
        idle();
        assertEquals(3, frame.getChildCount());
        assertTrue(controlsShown(first));
    }

    @Test
    public void aTallPhotosFrameIsFittedToTheScreensHeight() throws Exception {
        StickerOperationActivity stickers = open(photo("tall.png", 100, 400), Const.STICKER_TYPE_ADDON);
        ViewGroup frame = stickers.findViewById(R.id.backgroundlayout2);
        // The 100 by 400 photo keeps its 1:4 ratio in an 85 by 340 frame, so the height is the
        // limiting side.
        assertEquals(85, frame.getWidth());
        assertEquals(340, frame.getHeight());
    }

    private StickerOperationActivity open(File photo, int type) throws Exception {
        Intent intent = intent(StickerOperationActivity.class, "imagePath", photo.getAbsolutePath()).putExtra("stickerType", type);
        StickerOperationActivity activity = start(StickerOperationActivity.class, intent);
        RecyclerView grid = activity.findViewById(R.id.stickerrecycleview);
        // The sticker grid's adapter is set asynchronously, so the test waits for it and then
        // idles until its rows are bound and can be tapped.
        waitFor(() -> grid.getAdapter() != null);
        idle();
        return activity;
    }

    private ImageSticker addTattoo(StickerOperationActivity activity) throws InterruptedException {
        // Category position 2 is the tattoo category; idling lets the grid rebind before its first
        // sticker is tapped.
        tap(activity.findViewById(R.id.stickercategoryrecycleview), 2, R.id.mainLyt);
        idle();
        return tapFirstSticker(activity);
    }

    /** Taps the grid's first sticker and returns the sticker it adds over the photo. */
    private static ImageSticker tapFirstSticker(StickerOperationActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.stickerrecycleview), 0, R.id.parentLyt);
        ViewGroup frame = activity.findViewById(R.id.backgroundlayout2);
        // The frame holds two children before any sticker is added, so the first sticker added
        // becomes child 2.
        waitFor(() -> frame.getChildCount() == 3);
        idle();
        return (ImageSticker) frame.getChildAt(2);
    }

    private static void tap(RecyclerView list, int position, int id) {
        // Throws if the row at that position has not been bound yet, which is why the callers idle
        // first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private static Bitmap picture(ImageSticker sticker) {
        // The sticker's picture is child 0 of layGroup, and child 1 holds the selection controls
        // checked by controlsShown.
        return ((BitmapDrawable) ((ImageView) sticker.layGroup.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static boolean controlsShown(ImageSticker sticker) {
        return sticker.layGroup.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
