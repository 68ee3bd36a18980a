package com.telmelix.funny_face.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.funny_face.photoeditor.Utils.NetUtils;
import com.telmelix.funny_face.photoeditor.activities.Activity_MyPhotosactivity;
import com.telmelix.funny_face.photoeditor.activities.Activity_PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PhotosTest extends AppTest {

    /** Writes a photo into Pictures/<app_name>/ on external storage, as the editor's save does. */
    private File saved(String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + app.getString(R.string.app_name));
        dir.mkdirs();
        File file = new File(dir, name);
        // The photo is moved rather than copied, so afterwards it exists only in the Pictures
        // folder.
        Files.move(photo(name, 40, 30).toPath(), file.toPath());
        // Modification times in milliseconds decide the grid's order, so each test gives its files
        // distinct values. The assert stops the test at once if the time could not be set.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static List<String> uris(File... files) {
        List<String> uris = new ArrayList<>();
        for (File file : files) {
            uris.add("file://" + file.getPath());
        }
        return uris;
    }

    private static List<Object> items(GridView grid) {
        List<Object> items = new ArrayList<>();
        // Reads every adapter item instead of the visible child views, so the order check does not
        // depend on how many cells are laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    private Intent home() {
        return new Intent(app, Activity_MyPhotosactivity.class);
    }

    private static Uri sharedUri(Activity_PreviewActivity preview) {
        // Share is expected to open a chooser that wraps an ACTION_SEND intent, and the
        // EXTRA_STREAM uri inside it names the file being shared.
        preview.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void myPhotosListsSavedPhotosNewestFirstAndOpensThem() throws Exception {
        ActivityController<Activity_MyPhotosactivity> controller = Robolectric.buildActivity(Activity_MyPhotosactivity.class, home()).setup();
        Activity_MyPhotosactivity photos = controller.get();
        GridView grid = photos.findViewById(R.id.gallery);
        // With the folder still empty, the grid has no items and the info text is shown.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.info_txt).getVisibility());

        File older = saved("a.png", 1_000_000L);
        File newer = saved("b.png", 2_000_000L);
        // Files saved after setup appear only once the activity is paused and resumed, because it
        // reloads its list on resume.
        controller.pause().resume();
        idle();
        // b.png, at 2000000 ms, comes before a.png, at 1000000 ms.
        assertEquals(uris(newer, older), items(grid));
        assertEquals(View.GONE, photos.findViewById(R.id.info_txt).getVisibility());

        // Position 1 is the older file. The preview intent carries only that int position, not a
        // path.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent preview = shadowOf(photos).getNextStartedActivity();
        assertEquals(Activity_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));

        photos.findViewById(R.id.privacypolicy).performClick();
        Intent browser = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(NetUtils.policy_link), browser.getData());
    }

    @Test
    public void previewSharesAndDeletesTheShownPhoto() throws Exception {
        File older = saved("a.png", 1_000_000L);
        File newer = saved("b.png", 2_000_000L);
        // The preview gets only position 0, so it must build the photo list itself. Position 0 is
        // the newest file, b.png.
        Activity_PreviewActivity preview = start(Activity_PreviewActivity.class,
                new Intent(app, Activity_PreviewActivity.class).putExtra("position", 0));

        Uri stream = sharedUri(preview);
        assertEquals("content", stream.getScheme());
        // The shared uri uses the app's provider authority rather than a file uri, and its last
        // segment is the shown file's name.
        assertEquals("com.telmelix.funny_face.photoeditor.provider", stream.getAuthority());
        assertEquals(newer.getName(), stream.getLastPathSegment());

        preview.findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes only the photo at the shown position; the other photo stays and the
        // preview finishes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewOpensAtTheGridsImage() throws Exception {
        // The files are saved out of order, so the grid order must come from their times: d at
        // 4000000, c at 3000000, b at 2000000, a at 1000000. The jpg is listed alongside the pngs,
        // while notes.txt is left out.
        File b = saved("b.png", 2_000_000L);
        File d = saved("d.jpg", 4_000_000L);
        File a = saved("a.png", 1_000_000L);
        File c = saved("c.png", 3_000_000L);
        Files.write(new File(a.getParentFile(), "notes.txt").toPath(), new byte[]{1});
        Activity_MyPhotosactivity photos = start(Activity_MyPhotosactivity.class, home());
        GridView grid = photos.findViewById(R.id.gallery);
        assertEquals(uris(d, c, b, a), items(grid));

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity_PreviewActivity preview = start(Activity_PreviewActivity.class, shadowOf(photos).getNextStartedActivity());
        // The static image_pathuri list holds the same order as the grid, so grid position 2 opens
        // page 2, which is b.png.
        assertEquals(uris(d, c, b, a), Activity_PreviewActivity.image_pathuri);
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(b.getName(), sharedUri(preview).getLastPathSegment());

        // A preview started with no position extra is set up and then recreated; the test only
        // requires that neither step throws.
        Robolectric.buildActivity(Activity_PreviewActivity.class, new Intent(app, Activity_PreviewActivity.class)).setup().recreate();
    }
}
