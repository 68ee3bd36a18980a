/*
 * Drives the editor, crop and preview screens end to end under Robolectric and checks their
 * visible results. These are the bitmap in the main image view, the undo and redo icons
 * (identified by the drawable resource they were created from), the undo stack mUndoPaths, saved
 * files and started activities. Filtering and writing run in the background, so the tests use
 * waitFor on the shown bitmap or on a decodable file rather than asserting at once. The photos
 * come from AppTest and are red and blue, so single pixels tell which part of the picture ended up
 * where.
 */
package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.funny_face.photoeditor.activities.Activity_PreviewActivity;
import com.telmelix.funny_face.photoeditor.activities.CropActivity;
import com.telmelix.funny_face.photoeditor.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EditorTest extends AppTest {

    private MainActivity editor(File photo) {
        return start(MainActivity.class, intent(MainActivity.class, "picture", photo.getAbsolutePath()));
    }

    private static Bitmap shown(MainActivity main) {
        // Assumes the image view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.mainimgeviw)).getDrawable()).getBitmap();
    }

    private static int icon(MainActivity main, int id) {
        // Compares icons by the resource id Robolectric recorded when the drawable was created,
        // for example R.drawable.undo against undo_u.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean grey(int c) {
        // Equal red, green and blue channels; neither test photo colour is grey, so a grey pixel
        // shows that a grey filter ran.
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    private static void tapFilter(MainActivity main, int position) throws Exception {
        main.findViewById(R.id.rel_btn_filter).performClick();
        // Idling lets the RecyclerView lay out so that the holder at the position exists; the wait
        // ends when a preview bitmap replaces main.bitmap on screen.
        idle();
        RecyclerView list = main.findViewById(R.id.filter_recycleview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recycleImage).performClick();
        waitFor(() -> shown(main) != main.bitmap);
    }

    @Test
    public void filterPreviewIsDroppedByCloseAndKeptByDone() throws Exception {
        MainActivity main = editor(photo("filter.png", 120, 80));
        // (100, 60) lies in the blue part of a 120x80 photo.
        int before = shown(main).getPixel(100, 60);
        tapFilter(main, 3);
        assertTrue(grey(shown(main).getPixel(100, 60)));
        assertNotEquals(before, shown(main).getPixel(100, 60));
        // Close must put main.bitmap back and leave the stack at its one entry; Done must push the
        // filtered picture and enable undo.
        main.findViewById(R.id.filterClose).performClick();
        waitFor(() -> shown(main) == main.bitmap);
        assertEquals(before, shown(main).getPixel(100, 60));
        assertEquals(1, main.mUndoPaths.size());

        tapFilter(main, 3);
        main.findViewById(R.id.filterDone).performClick();
        assertEquals(2, main.mUndoPaths.size());
        assertEquals(R.drawable.undo, icon(main, R.id.imageUNDO));
        // The pushed file is written in the background, so the test waits until it decodes.
        waitFor(() -> BitmapFactory.decodeFile(main.mUndoPaths.peek()) != null);
        assertTrue(grey(BitmapFactory.decodeFile(main.mUndoPaths.peek()).getPixel(100, 60)));
    }

    @Test
    public void squareCropComesBackToTheEditor() throws Exception {
        MainActivity main = editor(photo("tocrop.png", 200, 100));
        main.findViewById(R.id.rel_crop).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1111, asked.requestCode);
        CropActivity crop = start(CropActivity.class, asked.intent);
        crop.findViewById(R.id.btn_1_1).performClick();
        crop.findViewById(R.id.crop_apply).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(result.getStringExtra("myResult"));
        // The largest square in a 200x100 photo is 100x100.
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());

        // Feeding the crop's own result back to the editor pushes it on the stack and shows it.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(2, main.mUndoPaths.size());
        assertEquals(100, shown(main).getWidth());
        assertEquals(100, shown(main).getHeight());
    }

    @Test
    public void galleryPickReplacesThePhotoWithACopyOnTheStack() throws Exception {
        MainActivity main = editor(photo("first.png", 120, 80));
        File picked = photo("picked.png", 60, 90);
        main.findViewById(R.id.rel_btn_img_picker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryUri(picked)));
        assertEquals(2, main.mUndoPaths.size());
        // The stack holds a copy of the picked file, not the file's own path; the copy's 90 px
        // height appears once it has been written.
        assertNotEquals(picked.getAbsolutePath(), main.mUndoPaths.peek());
        assertEquals(60, shown(main).getWidth());
        waitFor(() -> BitmapFactory.decodeFile(main.mUndoPaths.peek()) != null);
        assertEquals(90, BitmapFactory.decodeFile(main.mUndoPaths.peek()).getHeight());
    }

    /** Opens the crop screen and hands back the given file as its result. */
    private static void cropTo(MainActivity main, File result) {
        // Skips running CropActivity, since the editor only needs the "myResult" path back.
        main.findViewById(R.id.rel_crop).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("myResult", result.getAbsolutePath()));
    }

    private void check(MainActivity main, int width, int undo, int redo) {
        assertEquals(width, shown(main).getWidth());
        assertEquals(undo, icon(main, R.id.imageUNDO));
        assertEquals(redo, icon(main, R.id.imageREDO));
    }

    @Test
    public void undoAndRedoWalkTheStackWithTheirIcons() throws Exception {
        // Stack trace: a (120) is the only entry, so both icons start disabled (the _u drawables);
        // after b (100) and c (60), undo is active and redo is not.
        MainActivity main = editor(photo("a.png", 120, 80));
        check(main, 120, R.drawable.undo_u, R.drawable.redo_u);
        cropTo(main, photo("b.png", 100, 100));
        cropTo(main, photo("c.png", 60, 90));
        check(main, 60, R.drawable.undo, R.drawable.redo_u);
        main.findViewById(R.id.unDo).performClick();
        check(main, 100, R.drawable.undo, R.drawable.redo);
        main.findViewById(R.id.unDo).performClick();
        check(main, 120, R.drawable.undo_u, R.drawable.redo);
        // A third undo at the bottom of the stack changes nothing.
        main.findViewById(R.id.unDo).performClick();
        check(main, 120, R.drawable.undo_u, R.drawable.redo);
        main.findViewById(R.id.reDo).performClick();
        check(main, 100, R.drawable.undo, R.drawable.redo);
        main.findViewById(R.id.reDo).performClick();
        check(main, 60, R.drawable.undo, R.drawable.redo_u);

        // Undoing to b and then cropping to d drops c from redo, so redo afterwards leaves d (80)
        // in place.
        main.findViewById(R.id.unDo).performClick();
        cropTo(main, photo("d.png", 80, 80));
        check(main, 80, R.drawable.undo, R.drawable.redo_u);
        main.findViewById(R.id.reDo).performClick();
        check(main, 80, R.drawable.undo, R.drawable.redo_u);
    }

    @Test
    public void saveWritesAWatermarkedPngAndOpensThePreview() throws Exception {
        File photo = photo("save.png", 200, 150);
        MainActivity main = editor(photo);
        main.findViewById(R.id.rel_save).performClick();
        // Saves go to Pictures/<app name> on external storage, as the single .png there.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + main.getString(R.string.app_name));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap in = BitmapFactory.decodeFile(photo.getAbsolutePath());
        Bitmap out = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // (10, 10) is in the red block and comes through unchanged, while (140, 90), in the blue
        // at the lower right, is expected to change under the watermark.
        assertEquals(in.getPixel(10, 10), out.getPixel(10, 10));
        assertNotEquals(in.getPixel(140, 90), out.getPixel(140, 90));
        assertEquals(Activity_PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void saveWithTheFilterPanelOpenOnlyClosesThePanel() throws Exception {
        MainActivity main = editor(photo("panel.png", 120, 80));
        int before = shown(main).getPixel(100, 60);
        tapFilter(main, 3);
        // With the filter panel open, save acts only as close: the preview is dropped, the panel
        // is hidden and nothing is written.
        main.findViewById(R.id.rel_save).performClick();
        waitFor(() -> shown(main) == main.bitmap);
        assertEquals(before, shown(main).getPixel(100, 60));
        assertEquals(View.GONE, main.findViewById(R.id.bottmomlayout).getVisibility());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndStays() throws Exception {
        MainActivity main = editor(photo("unsaved.png", 120, 80));
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // A plain file in the place of the save folder makes that folder impossible to create, so
        // the save must fail.
        assertTrue(new File(pictures, main.getString(R.string.app_name)).createNewFile());
        main.findViewById(R.id.rel_save).performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        MainActivity main = editor(photo("back.png", 120, 80));
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.discard_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        // The positive button of the discard dialog finishes the editor, which is checked after
        // the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cropModesFrameTheLargestCentredRectangleOfTheirRatio() throws Exception {
        File photo = photo("modes.png", 300, 200);
        CropActivity crop = start(CropActivity.class, intent(CropActivity.class, "imagePath", photo.getAbsolutePath()));
        int[] buttons = {R.id.btn_1_1, R.id.btn_free, R.id.btn_4_3, R.id.btn_fit_img, R.id.btn_3_4, R.id.btn_9_16, R.id.btn_16_9};
        // Expected width/height for each button: free and fit image both keep the 300x200 photo's
        // 1.5.
        float[] ratios = {1, 1.5f, 4 / 3f, 1.5f, 3 / 4f, 9 / 16f, 16 / 9f};
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            Bitmap b = crop.mCropView.getCroppedBitmap();
            int w = b.getWidth(), h = b.getHeight();
            // Width must equal height times the ratio within 1.5 px; for example, 16:9 gives about
            // 300x169 and 9:16 about 112x200.
            assertEquals("mode " + i, h * ratios[i], w, 1.5);
            // Largest: the crop spans nearly the full width or height, with 1 px of slack.
            assertTrue("mode " + i, w >= 299 || h >= 199);
            for (int k = 0; k < 4; k++) {
                int c = k == 0 ? Color.rgb(220, 30, 30) : Color.rgb(40, 80, 200);
                // A centred crop's middle is the photo's middle, (150, 100), which is the red
                // block's corner: the sample at (-2, -2) from the crop's centre is red, and those
                // at (1, -2), (-2, 1) and (1, 1) are blue.
                assertEquals("mode " + i, c, b.getPixel(w / 2 - 2 + 3 * (k % 2), h / 2 - 2 + 3 * (k / 2)));
            }
        }
    }

    @Test
    public void editorFrameKeepsThePhotoAspectWithinTheScreen() throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The frame may use the screen less 20 dp of width and 120 dp of height.
        float maxW = dm.widthPixels - 20 * dm.density, maxH = dm.heightPixels - 120 * dm.density;
        for (int[] size : new int[][]{{100, 400}, {400, 100}}) {
            MainActivity main = editor(photo("fit" + size[0] + ".png", size[0], size[1]));
            ViewGroup.LayoutParams frame = main.findViewById(R.id.backgroundlayout2).getLayoutParams();
            assertTrue(frame.width <= maxW && frame.height <= maxH);
            // For both a tall and a wide photo, the frame must reach one bound within 1 px and
            // keep the photo's aspect within 1 px.
            assertTrue(frame.width >= maxW - 1 || frame.height >= maxH - 1);
            assertEquals(frame.height * size[0] / (float) size[1], frame.width, 1);
        }
    }

    @Test
    public void filterListPairsEachNameWithItsThumbnailAndADistinctFilter() throws Exception {
        MainActivity main = editor(photo("list.png", 40, 40));
        main.findViewById(R.id.rel_btn_filter).performClick();
        RecyclerView list = main.findViewById(R.id.filter_recycleview);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(18, adapter.getItemCount());
        GPUImageFilter[] chosen = new GPUImageFilter[1];
        // Records the last filter set while still applying it, so the colour it produces can be
        // read.
        main.gpuImage = new GPUImage(app) {
            @Override
            public void setFilter(GPUImageFilter filter) {
                chosen[0] = filter;
                super.setFilter(filter);
            }
        };
        // A single pixel of the photo's blue, (40, 80, 200), shows each filter's effect as one
        // value.
        Bitmap pixel = Bitmap.createBitmap(new int[]{Color.rgb(40, 80, 200)}, 1, 1, Bitmap.Config.ARGB_8888);
        Map<String, Integer> results = new HashMap<>();
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < 18; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            String name = ((TextView) holder.itemView.findViewById(R.id.txt_effect)).getText().toString();
            ImageView thumb = holder.itemView.findViewById(R.id.recycleImage);
            // Each thumbnail's resource entry name must be its label in lower case.
            assertEquals(name.toLowerCase(), main.getResources().getResourceEntryName(shadowOf(thumb.getDrawable()).getCreatedFromResId()));
            chosen[0] = null;
            main.applyEffect(name);
            // Only the first entry, the original, sets no filter.
            assertEquals(name, i == 0, chosen[0] == null);
            if (i > 0) {
                int c = main.gpuImage.getBitmapWithFilterApplied(pixel).getPixel(0, 0);
                kinds.add(chosen[0].getClass().getName() + c);
                results.put(name, c);
            }
        }
        // 17 distinct class-and-colour pairs, so no two filters behave alike.
        assertEquals(17, kinds.size());
        assertTrue(grey(results.get("Gray")));
        // Invert takes each channel from 255: (255-40, 255-80, 255-200) = (215, 175, 55).
        assertEquals(Color.rgb(215, 175, 55), (int) results.get("Invert"));
        // The colour filters must raise their own channel above the input's.
        assertTrue(Color.red(results.get("Red")) > 40 && Color.green(results.get("Green")) > 80 && Color.blue(results.get("Blue")) > 200);
    }
}
