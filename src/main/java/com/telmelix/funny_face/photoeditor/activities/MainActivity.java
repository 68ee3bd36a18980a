/*
 * Runs the main editing screen, which shows one working image and keeps its edit history as two
 * stacks of image file paths: the top of mUndoPaths is always the image on screen. Crop, skin
 * smoothing, sticker and hair edits happen in other activities; each gets the current path and
 * returns a new file path, which onActivityResult decodes, shows and pushes with pushNewEdit.
 * Filters are previewed in place through a horizontal list and only enter the history when Done
 * writes the shown bitmap to internal storage. After every image change, adjustResultSize fits the
 * frame to the screen and refreshUNDOREDO updates the undo and redo icons. Saving draws a logo and
 * app-name watermark and writes a PNG under the public Pictures directory.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;
import com.telmelix.funny_face.photoeditor.Utils.ImageUtils;
import com.telmelix.funny_face.photoeditor.Utils.Preference;
import com.telmelix.funny_face.photoeditor.stickerView.ImageSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Handles every toolbar and panel click itself and shares the working image, the history stacks
 * and Const.selection with its inner filter adapter.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout backgroundlayout;
    public GPUImage gpuImage;
    public ImageView mainmageview;
    public String imagePath;
    /**
     * Working image. The filter adapter always filters this unfiltered copy, not the preview on
     * screen, so previews never stack; filterDone and closeIt reset it to the committed or saved
     * image.
     */
    public Bitmap bitmap = null;
    /**
     * Set to true when a filter other than Original is previewed and to false when Original is
     * tapped.
     */
    public boolean filterApplied = false;
    /**
     * List order of the filter panel; index 0, Original, shows the image with no filter. Each name
     * is also a case label in applyEffect, so renaming one here without changing it there leaves
     * that filter unmatched.
     */
    public String[] filterName = {
            "Original",
            "Gamma",
            "Blur",
            "Gray",
            "Exposure",
            "Hue",
            "Vignette",
            "Sepia",
            "Red",
            "Green",
            "Blue",
            "Mono",
            "Sharpen",
            "Emboss",
            "Lookup",
            "Haze",
            "Sketch",
            "Invert"
    };
    /**
     * Thumbnails matched by index to filterName; getItemCount uses filterName.length, so this
     * array must have at least as many entries.
     */
    public int[] filterDrawables = {R.drawable.original,
            R.drawable.gamma,
            R.drawable.blur,
            R.drawable.gray,
            R.drawable.exposure,
            R.drawable.hue,
            R.drawable.vignette,
            R.drawable.sepia,
            R.drawable.red,
            R.drawable.green,
            R.drawable.blue,
            R.drawable.mono,
            R.drawable.sharpen,
            R.drawable.emboss,
            R.drawable.lookup,
            R.drawable.haze,
            R.drawable.sketch,
            R.drawable.invert};
    /**
     * History of image files, oldest at the bottom. undo never pops the last entry, so while it
     * has entries the bottom one is the image the screen opened with or the last one picked from
     * the gallery.
     */
    public Stack<String> mUndoPaths = new Stack<>();
    Bundle extras;
    HorizontalScrollView bottomlayout;
    RecyclerViewDataAdapter filteradapter;
    LinearLayout bottomLinear;
    Preference preference;
    RelativeLayout rel_btn_img_picker, rel_btn_sticker, rel_btn_smoothning, rel_save, rel_btn_hair, rel_filter, rel_crop, filterCancel, filterDone, exit, bottomRecyclerLayout, bll, headerLayout, reDo, unDo, l2m;
    /**
     * Working values for adjustResultSize: frame sizes are the bitmap's pixel size, scalePercent
     * is a percentage and new sizes are the fitted size in pixels.
     */
    float frameWidth, frameHeight, newWidth, newHeight, scalePercent, screenDensity;
    /**
     * Shared strength for several filters in applyEffect; at 2 it gives gamma 2, exposure 0.5, hue
     * 20 and a vignette centre of (0.5, 0.5).
     */
    float eff = 2;
    ImageView imageUNDO, imageREDO;
    /**
     * Filled only by undo. A new edit, pushed by pushNewEdit, clears it.
     */
    private Stack<String> mRedoPaths = new Stack<>();
    MyCustomLayoutManager horizontalLayoutManagaer2;
    RecyclerView filter_recycleview;
    FrameLayout add_layout;

    /**
     * Binds the views, starts the ads and, when launched with a "picture" extra, loads that file
     * as the first history entry before sizing the frame.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_new);
        // Kept so adjustResultSize can turn its dp margins into pixels.
        screenDensity = getResources().getDisplayMetrics().density;
        add_layout = findViewById(R.id.add_layout);
        AdManager.initAds(MainActivity.this);
        AdManager.AdmobBanner(MainActivity.this, findViewById(R.id.banner));
        AdManager.loadInterAd(MainActivity.this);
        new AdManager().ShowInterstitial(this);
        preference = new Preference(this);
        extras = getIntent().getExtras();
        findViews();
        // The start path is pushed directly rather than through pushNewEdit; the redo stack is
        // still empty here, so the result is the same.
        if (extras != null) {
            imagePath = extras.getString("picture");
            bitmap = BitmapFactory.decodeFile(imagePath);
            mUndoPaths.push(imagePath);
            // A new photo starts with no face data left from an earlier one.
            Const.facesArray = null;
            mainmageview.setImageBitmap(bitmap);
            adjustResultSize();
        }
        // The layout manager is set now, but the adapter is only attached when the filter button
        // is first tapped.
        horizontalLayoutManagaer2 = new MyCustomLayoutManager(getApplicationContext());
        filter_recycleview.setLayoutManager(horizontalLayoutManagaer2);
        // With one history entry the undo icon shows as disabled.
        refreshUNDOREDO();
        setBottomItemSize(bottomLinear);
    }

    /**
     * Routes toolbar clicks. Each editor button closes the filter panel first, then starts its
     * activity with the current image path and its own request code, which onActivityResult uses
     * to pick the result key.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.unDo:
                undo();
                break;
            case R.id.reDo:
                redo();
                break;
            case R.id.rel_save:
                // While the filter panel is open, Save acts as a cancel: it hides the panel and
                // closeIt restores the top history image, dropping the preview.
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down));
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    bll.setVisibility(View.VISIBLE);
                    bll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up));
                    closeIt();
                    break;
                } else {
                    // Puts every sticker on the frame into its disabled state before the shown
                    // bitmap is read.
                    disableall();
                    backgroundlayout.invalidate();
                    // What is saved is the bitmap in the image view, including any filter preview
                    // shown at that moment.
                    Bitmap bitmap = ((BitmapDrawable) mainmageview.getDrawable()).getBitmap();
                    File file = createDirectoryAndSaveFile(bitmap);
                    // A null file means the watermark or write step threw; the user is told and no
                    // preview screen opens.
                    if (file == null) {
                        Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The file is passed to the media scanner and also announced with a scan
                    // broadcast, so that gallery apps can list the new picture.
                    MediaScannerConnection.scanFile(MainActivity.this,
                            new String[]{file.getAbsolutePath()},
                            null, null);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = FileProvider.getUriForFile(this, "com.telmelix.funny_face.photoeditor.provider", file);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);
                }
                // After a save the preview screen opens at position 0 and this activity finishes.
                try {
                    Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                    Intent previewIntent = new Intent(this, Activity_PreviewActivity.class);
                    previewIntent.putExtra("position", 0);
                    startActivity(previewIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down));
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    headerLayout.animate().translationY(0);
                    l2m.animate().translationY(0);
                    Const.selection = 0;
                    bll.setVisibility(View.VISIBLE);
                    bitmap = BitmapFactory.decodeFile(mUndoPaths.peek());
                    mainmageview.setImageBitmap(bitmap);
                    adjustResultSize();
                }
                break;

            // Resets the menu and panel state, then opens the system picker; the result arrives
            // with request code 1.
            case R.id.rel_btn_img_picker:
                clearAll();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.rel_btn_sticker:
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    headerLayout.animate().translationY(0);
                    l2m.animate().translationY(0);
                }
                Intent stickerAddOn = new Intent(getApplicationContext(), StickerOperationActivity.class);
                // The top of mUndoPaths is the image on screen, so the editor starts from the
                // current state.
                if (!mUndoPaths.empty()) {
                    stickerAddOn.putExtra("imagePath", mUndoPaths.peek());
                } else {
                    stickerAddOn.putExtra("imagePath", mRedoPaths.peek());
                }
                stickerAddOn.putExtra("stickerType", Const.STICKER_TYPE_ADDON);
                // 2222 tells onActivityResult to read the "myResult22" extra.
                startActivityForResult(stickerAddOn, 2222);
                overridePendingTransition(R.anim.slide_in, R.anim.hold_act);
                break;
            case R.id.rel_btn_smoothning:
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    headerLayout.animate().translationY(0);
                    l2m.animate().translationY(0);
                }
                Intent skinSMInten = new Intent(getApplicationContext(), SkinSmoothningActivity.class);
                if (!mUndoPaths.empty()) {
                    skinSMInten.putExtra("imagePath", mUndoPaths.peek());
                } else {
                    skinSMInten.putExtra("imagePath", mRedoPaths.peek());
                }
                // 1010 tells onActivityResult to read the "myResult" extra.
                startActivityForResult(skinSMInten, 1010);
                overridePendingTransition(R.anim.slide_in, R.anim.hold_act);
                break;
            // Slides the header up by its own height, hides the ad area and shows the filter list
            // with a fresh adapter, so highlights follow the current Const.selection.
            case R.id.rel_btn_filter:
                headerLayout.animate().translationY(-headerLayout.getHeight());
                bottomRecyclerLayout.setVisibility(View.VISIBLE);
                add_layout.setVisibility(View.GONE);
                bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up));
                bll.setVisibility(View.GONE);
                filteradapter = new RecyclerViewDataAdapter();
                filter_recycleview.setAdapter(filteradapter);

                // l2m is moved by the header's height, not its own, so it stays aligned with the
                // header.
                l2m.animate().translationY(-headerLayout.getHeight());

                break;
            case R.id.rel_btn_hair:
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    headerLayout.animate().translationY(0);
                    l2m.animate().translationY(0);
                }
                Intent hairsy = new Intent(getApplicationContext(), StickerOperationActivity.class);
                if (!mUndoPaths.empty()) {
                    hairsy.putExtra("imagePath", mUndoPaths.peek());
                } else {
                    hairsy.putExtra("imagePath", mRedoPaths.peek());
                }
                hairsy.putExtra("stickerType", Const.STICKER_TYPE_HAIR);
                // Uses the sticker screen in hair mode; 2020 is handled like 2222 and also reads
                // "myResult22".
                startActivityForResult(hairsy, 2020);
                overridePendingTransition(R.anim.slide_in, R.anim.hold_act);
                break;
            case R.id.rel_crop:
                if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
                    bottomRecyclerLayout.setVisibility(View.GONE);
                    headerLayout.animate().translationY(0);
                    l2m.animate().translationY(0);
                }
                Intent cropIn = new Intent(getApplicationContext(), CropActivity.class);
                if (!mUndoPaths.empty()) {
                    cropIn.putExtra("imagePath", mUndoPaths.peek());
                } else {
                    cropIn.putExtra("imagePath", mRedoPaths.peek());
                }
                // 1111 tells onActivityResult to read the "myResult" extra.
                startActivityForResult(cropIn, 1111);
                overridePendingTransition(R.anim.slide_in, R.anim.hold_act);
                break;
            // Commits the filter preview: the shown bitmap becomes the working image, is written
            // to internal storage and its path is pushed as a new history entry, which clears
            // redo.
            case R.id.filterDone:
                bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down));
                bottomRecyclerLayout.setVisibility(View.GONE);
                headerLayout.animate().translationY(0);
                l2m.animate().translationY(0);
                // Taking the bitmap from the view makes the next filter in a later session start
                // from the filtered image.
                bitmap = ((BitmapDrawable) mainmageview.getDrawable()).getBitmap();
                pushNewEdit(saveImageToInternalStorage(getApplicationContext(), bitmap));
                mainmageview.setImageBitmap(bitmap);
                bll.setVisibility(View.VISIBLE);
                bll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up));
                // Resets the highlight so the next panel opens with Original selected.
                Const.selection = 0;
                refreshUNDOREDO();
                add_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.filterClose:
                closeIt();
                break;
        }
    }

    /**
     * Back closes the filter panel when it is open; otherwise it asks whether to discard the edit.
     */
    @Override
    public void onBackPressed() {
        if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
            closeIt();
        } else {
            Discard();
        }
    }

    /**
     * Turns each editor result into a history step. Gallery picks are scaled, compressed and
     * copied to internal storage before being pushed; editor results are pushed as the returned
     * path. A cancelled or empty result pushes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Asks the content resolver for the DATA column, which holds the picked image's file
            // path.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(
                    data.getData(), filePath, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                cursor.close();
                // The scaled copy, not the original file, is written to internal storage, so
                // history always refers to files this screen made.
                bitmap = ImageUtils.getInstant(getApplicationContext()).getScaledAndCompressedBitmap(imagePath);
                mainmageview.setImageBitmap(bitmap);
                Const.selection = 0;
                pushNewEdit(saveImageToInternalStorage(getApplicationContext(), bitmap));
                // Face data from the previous photo is dropped.
                if (Const.facesArray != null) {
                    Const.facesArray.clear();
                    Const.facesArray = null;
                }
                Log.d("undoooooooooo", "1: " + mUndoPaths.size() + "\n" + imagePath);
            } else {
                Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 1010 && resultCode == RESULT_OK && data != null) {
            String smoothedImgPath = data.getStringExtra("myResult");
            Log.d("checkandtest", smoothedImgPath);
            try {
                bitmap = BitmapFactory.decodeFile(smoothedImgPath);
                Log.d("checkandtest1111", bitmap + "");
                mainmageview.setImageBitmap(bitmap);
                pushNewEdit(smoothedImgPath);
                Log.d("undoooooooooo", "1010" + mUndoPaths.size() + "\n" + smoothedImgPath);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("checkandtest1111", e + "");
            }
        } else if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            String cropImgPath = data.getStringExtra("myResult");
            bitmap = BitmapFactory.decodeFile(cropImgPath);
            pushNewEdit(cropImgPath);
            Log.d("undoooooooooo", "1111" + mUndoPaths.size() + "\n" + cropImgPath);
            mainmageview.setImageBitmap(bitmap);
            bottomlayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        } else if (requestCode == 2222 && resultCode == RESULT_OK && data != null) {
            String stickerImgPath = data.getStringExtra("myResult22");
            bitmap = BitmapFactory.decodeFile(stickerImgPath);
            pushNewEdit(stickerImgPath);
            Log.d("undoooooooooo", "2222" + mUndoPaths.size() + "\n" + stickerImgPath);
            mainmageview.setImageBitmap(bitmap);
            bottomlayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        } else if (requestCode == 2020 && resultCode == RESULT_OK && data != null) {
            String stickerImgPath = data.getStringExtra("myResult22");
            bitmap = BitmapFactory.decodeFile(stickerImgPath);
            pushNewEdit(stickerImgPath);
            Log.d("undoooooooooo", "2222" + mUndoPaths.size() + "\n" + stickerImgPath);
            mainmageview.setImageBitmap(bitmap);
            bottomlayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();

        }

        // Runs for every result, including cancels, so the frame size and icons always match the
        // current bitmap.
        adjustResultSize();
        refreshUNDOREDO();
    }

    /**
     * Leaves the filter panel without committing: the UI returns to the main menu at once, then
     * the top history file is decoded off the main thread and shown, replacing the preview.
     */
    private void closeIt() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down));
                bottomRecyclerLayout.setVisibility(View.GONE);
                headerLayout.animate().translationY(0);
                l2m.animate().translationY(0);
                bll.setVisibility(View.VISIBLE);
                bll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up));
                Const.selection = 0;
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Resetting the working bitmap to the committed file makes the next filter session
                // start from it.
                bitmap = BitmapFactory.decodeFile(mUndoPaths.peek());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mainmageview.setImageBitmap(bitmap);
            }
        }.execute();

    }

    /**
     * Returns a path named "snap_snap11" plus the current milliseconds plus Const.fileExt inside
     * the app's private "Images" directory. The path is returned right away; the PNG is written on
     * a background thread while a loading dialog shows, so the file is finished only after that
     * task ends.
     */
    public String saveImageToInternalStorage(final Context context, final Bitmap bitmapImage) {
        String name = "snap11" + System.currentTimeMillis();
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        String extension = Const.fileExt;
        final File file = new File(directory, "snap_" + name + extension);

        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                CDialog.showLoading(MainActivity.this);
            }

            @Override
            public Void doInBackground(Void... voids) {

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // Written as PNG at quality 100 whatever Const.fileExt is.
                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CDialog.hideLoading();
            }
        }.execute();

        return file.getAbsolutePath();
    }

    /**
     * Shows one card per filter name. Tapping a card other than the selected one scrolls its
     * neighbour into view, stores the new index in Const.selection and renders the filter in the
     * background before redrawing all cards.
     */
    public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {
        int paddingPixel = 0;

        public RecyclerViewDataAdapter() {
            float density = getResources().getDisplayMetrics().density;
            // Padding of the selected card, 3dp in pixels; at density 2.0 that is 6 px.
            paddingPixel = (int) (3 * density);
        }

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_effect_img, parent, false);
            return new ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemRowHolder itemRowHolder, final int position) {

            // Recycled holders are reset to the unselected look first, so only the card at
            // Const.selection keeps the accent colour.
            itemRowHolder.rel.setCardBackgroundColor(Color.TRANSPARENT);
            itemRowHolder.rel.setContentPadding(0, 0, 0, 0);

            if (position == Const.selection) {
                itemRowHolder.rel.setCardBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                itemRowHolder.rel.setContentPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            }
            itemRowHolder.img.setImageResource(filterDrawables[position]);
            itemRowHolder.txt.setText(filterName[position]);

            itemRowHolder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the already selected filter does nothing.
                    if (position != Const.selection) {
                        int firstItemPos = horizontalLayoutManagaer2.findFirstVisibleItemPosition();
                        int lastItemPos = horizontalLayoutManagaer2.findLastVisibleItemPosition();

                        // Keeps a neighbour visible: with items 3 to 7 on screen, tapping 4
                        // scrolls to 3 and tapping 6 scrolls to 7. Position 0 has no left
                        // neighbour.
                        if (position == firstItemPos || position == firstItemPos + 1) {
                            if (position != 0) {
                                filter_recycleview.smoothScrollToPosition(position - 1);
                            }
                        } else if (position == lastItemPos || position == lastItemPos - 1) {
                            filter_recycleview.smoothScrollToPosition(position + 1);
                        }
                        // Stored before the task runs, so notifyDataSetChanged afterwards
                        // highlights this card.
                        Const.selection = position;

                        new AsyncTask<Void, Void, Void>() {
                            Bitmap filterBitmap;

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                CDialog.showLoading(MainActivity.this);
                            }

                            @Override
                            public Void doInBackground(Void... voids) {
                                // Sets the GPUImage filter first; for Original, applyEffect
                                // changes nothing and no filter is run.
                                applyEffect(filterName[position]);
                                if (position == 0) {

                                    if (bitmap != null) {
                                        filterApplied = false;
                                        filterBitmap = bitmap;

                                    }

                                } else {
                                    if (bitmap != null) {
                                        filterApplied = true;
                                        int width = bitmap.getWidth();
                                        // An odd width is trimmed by one column before filtering,
                                        // for example 1081 becomes 1080; the trimmed copy replaces
                                        // the working bitmap.
                                        if (width % 2 != 0) {
                                            width = width - 1;
                                        }
                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight(), true);
                                        // GPUImage renders the filter into a new bitmap, leaving
                                        // the working bitmap unfiltered for the next tap.
                                        filterBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
                                    }
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                mainmageview.setImageBitmap(filterBitmap);
                                notifyDataSetChanged();
                                CDialog.hideLoading();
                            }
                        }.execute();

                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return filterName.length;
        }

        /**
         * Holds the thumbnail, the label and the card whose colour and padding mark the selection.
         */
        class ItemRowHolder extends RecyclerView.ViewHolder {

            ImageView img;
            TextView txt;
            MaterialCardView rel;

            ItemRowHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.recycleImage);
                txt = itemView.findViewById(R.id.txt_effect);
                rel = itemView.findViewById(R.id.filter_rel);
            }
        }
    }

    /**
     * Binds the views and registers this activity as their click listener. It also creates the
     * GPUImage instance, so it must run before any filter is applied.
     */
    private void findViews() {
        backgroundlayout = findViewById(R.id.backgroundlayout2);
        bottomlayout = findViewById(R.id.bottomlayout);
        mainmageview = findViewById(R.id.mainimgeviw);
        rel_btn_smoothning = findViewById(R.id.rel_btn_smoothning);
        rel_btn_img_picker = findViewById(R.id.rel_btn_img_picker);
        rel_btn_sticker = findViewById(R.id.rel_btn_sticker);
        rel_save = findViewById(R.id.rel_save);
        rel_filter = findViewById(R.id.rel_btn_filter);
        filter_recycleview = findViewById(R.id.filter_recycleview);
        rel_crop = findViewById(R.id.rel_crop);
        rel_btn_hair = findViewById(R.id.rel_btn_hair);
        bottomRecyclerLayout = findViewById(R.id.bottmomlayout);
        gpuImage = new GPUImage(getApplicationContext());

        reDo = findViewById(R.id.reDo);
        unDo = findViewById(R.id.unDo);
        filterCancel = findViewById(R.id.filterClose);
        filterDone = findViewById(R.id.filterDone);

        exit = findViewById(R.id.exit);
        bll = findViewById(R.id.bl);

        headerLayout = findViewById(R.id.headerLayout);

        imageUNDO = findViewById(R.id.imageUNDO);
        imageREDO = findViewById(R.id.imageREDO);
        l2m = findViewById(R.id.l2m);
        bottomLinear = findViewById(R.id.bottomLinear);
        rel_save.setOnClickListener(this);
        rel_btn_img_picker.setOnClickListener(this);
        rel_btn_sticker.setOnClickListener(this);
        rel_btn_smoothning.setOnClickListener(this);
        rel_filter.setOnClickListener(this);
        rel_crop.setOnClickListener(this);
        filterDone.setOnClickListener(this);
        filterCancel.setOnClickListener(this);
        exit.setOnClickListener(this);
        reDo.setOnClickListener(this);
        unDo.setOnClickListener(this);
        rel_btn_hair.setOnClickListener(this);
    }

    /**
     * Returns the screen to the main menu: stickers are disabled, the menu is shown and the filter
     * panel is hidden.
     */
    public void clearAll() {
        disableall();
        if (bll.getVisibility() != View.VISIBLE) {
            bll.setVisibility(View.VISIBLE);
            bll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up));
        }
        if (bottomRecyclerLayout.getVisibility() == View.VISIBLE) {
            bottomRecyclerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down));
            bottomRecyclerLayout.setVisibility(View.GONE);
            headerLayout.animate().translationY(0);
            l2m.animate().translationY(0);
        }

    }

    /**
     * Saves a watermarked PNG into Pictures/<app name> on external storage. The name is "Img" plus
     * a random int, which may be negative. An existing file with that name is deleted first.
     * Returns null when the file could not be written.
     */
    private File createDirectoryAndSaveFile(Bitmap imageToSave) {
        // The folder is created on first use; mkdirs failing is not checked here, and the write
        // below then throws and returns null.
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name));
        if (!direct.exists()) {
            direct.mkdirs();
        }
        // A random int name can collide with an earlier save, in which case the older file is
        // removed first.
        File file = new File(direct, "Img" + new Random().nextInt() + ".png");
        if (file.exists()) {
            file.delete();
        }

        try {
            // The logo is scaled to a 40dp square, 80 px at density 2.0, and drawn at half alpha
            // 40 px from the right and bottom edges; on a 1080 by 1920 image its top-left corner
            // is at 960, 1800.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, width, height, false);
            int marginRight = 40, marginBottom = 40;
            // The source is copied onto a new bitmap of the same size and config, and the
            // watermark is drawn on that copy.
            Bitmap mutableBitmap = Bitmap.createBitmap(imageToSave.getWidth(), imageToSave.getHeight(), imageToSave.getConfig());
            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            paint.setAlpha(128);
            canvas.drawBitmap(imageToSave, 0, 0, null);
            canvas.drawBitmap(scaledIcon, imageToSave.getWidth() - scaledIcon.getWidth() - marginRight, imageToSave.getHeight() - scaledIcon.getHeight() - marginBottom, paint);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(30);
            textPaint.setAlpha(100);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            int rightShiftLength = 10;
            int M_MARGINE = 30;
            // The app name is right-aligned 10 px from the right edge. Its baseline is the icon's
            // bottom plus 30 px, which comes to the image height minus 10, so 1910 for a
            // 1920-pixel-high image.
            int xPos = imageToSave.getWidth() - rightShiftLength - (int) textPaint.measureText(getString(R.string.app_name));
            canvas.drawText(getString(R.string.app_name),
                    xPos, (imageToSave.getHeight() - scaledIcon.getHeight() - marginBottom) + scaledIcon.getHeight() + M_MARGINE, textPaint);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }


    /**
     * Shows the discard dialog with an inline adaptive banner 320dp wide. The banner is destroyed
     * whenever the dialog is dismissed. Discard clears the shared face data and finishes; Cancel
     * only closes the dialog.
     */
    public void exitAct() {
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(MainActivity.this, 320);


        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.discard_msg));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(adView);
        builder.setOnDismissListener(dialog -> adView.destroy());
        builder.setPositiveButton(getResources().getString(R.string.discard_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    if (Const.facesArray != null) {
                        Const.facesArray.clear();
                        Const.facesArray = null;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Back press and other callers go through this name.
     */
    public void Discard() {
        exitAct();
    }

    /**
     * Decodes an asset file by name; returns null when the asset cannot be opened or read.
     */
    public static Bitmap getbitmapfromsticker(Context mContext, String name) {
        AssetManager manager = mContext.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open(name);
            Bitmap stickerBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return stickerBitmap;
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Sets gpuImage's filter for a name from filterName. "Original" and any unknown name leave the
     * previous filter in place, so callers must skip filtering for them. It runs on the adapter's
     * background thread.
     */
    public void applyEffect(String effectName) {
        switch (effectName) {

            case "Original":

                break;

            case "Gamma":
                gpuImage.setFilter(new GPUImageGammaFilter(eff));
                break;

            case "Gray":
                gpuImage.setFilter(new GPUImageGrayscaleFilter());
                break;

            case "Exposure":
                gpuImage.setFilter(new GPUImageExposureFilter(eff / 4));
                break;

            case "Hue":
                gpuImage.setFilter(new GPUImageHueFilter(eff * 10));
                break;

            case "Vignette":
                PointF centerPoint = new PointF();
                centerPoint.x = eff / 4;
                centerPoint.y = eff / 4;
                gpuImage.setFilter(new GPUImageVignetteFilter(centerPoint, new float[]{0.3f, 0.0f, 0.0f}, 0.1f, 0.7f));
                break;

            case "Sepia":
                gpuImage.setFilter(new GPUImageSepiaToneFilter());
                break;

            // The Red, Green and Blue filters raise one channel by a factor of 1.2 and leave the
            // other two at 1.
            case "Red":
                gpuImage.setFilter(new GPUImageRGBFilter(1.2f, 1f, 1f));
                break;

            case "Green":
                gpuImage.setFilter(new GPUImageRGBFilter(1f, 1.2f, 1f));
                break;

            case "Blue":
                gpuImage.setFilter(new GPUImageRGBFilter(1f, 1f, 1.2f));
                break;

            case "Blur":
                gpuImage.setFilter(new GPUImageBoxBlurFilter());
                break;

            case "Mono":
                gpuImage.setFilter(new GPUImageMonochromeFilter(1f, new float[]{.6f, .45f, .3f, 1.0f}));
                break;

            case "Sharpen":
                GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
                sharpen.setSharpness(2f);
                gpuImage.setFilter(sharpen);
                break;

            case "Emboss":
                gpuImage.setFilter(new GPUImageEmbossFilter());
                break;

            case "Lookup":
                GPUImageLookupFilter lookUp = new GPUImageLookupFilter();
                // The lookup table is decoded from resources again on every selection of Lookup.
                lookUp.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                gpuImage.setFilter(lookUp);
                break;

            case "Haze":
                gpuImage.setFilter(new GPUImageHazeFilter());
                break;

            case "Sketch":
                gpuImage.setFilter(new GPUImageSketchFilter());
                break;

            case "Invert":
                gpuImage.setFilter(new GPUImageColorInvertFilter());
                break;

        }
    }

    /**
     * Fits the frame to the screen while keeping the image's aspect ratio; small images are
     * enlarged. Example on a 1080 by 2340 screen at density 3 with a 3000 by 4000 bitmap: the
     * height limit is 2340 minus 360, or 1980, and the width limit is 1020. Fitting by height
     * gives 49.5% and a size of 1485 by 1980, which is too wide, so fitting by width gives 34% and
     * a size of 1020 by 1360.
     */
    public void adjustResultSize() {
        if (bitmap != null) {
            // The vertical space kept for the header and the menu, 120dp, or 170dp when adVisible
            // is true.
            int reservedHeightDp = adVisible ? 170 : 120;
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
            int scaledHeight = (int) (Const.getScreenHeight() - (reservedHeightDp * screenDensity));
            int scaledWidth = (int) (Const.getScreenWidth() - (20 * screenDensity));

            scalePercent = (scaledHeight * 100) / frameHeight;
            setNewMaster();
            if (newHeight > scaledHeight) {
                scalePercent = (scaledHeight * 100) / frameHeight;
                setNewMaster();
            } else if (newWidth > scaledWidth) {
                scalePercent = (scaledWidth * 100) / frameWidth;
                setNewMaster();
            }

            adjustFrameSize(newHeight, newWidth);
            refreshUNDOREDO();
        }
    }

    /**
     * Gives the frame the fitted size, rounded down to whole pixels, and centres it in its parent.
     */
    public void adjustFrameSize(float h, float w) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) Math.floor(w), (int) Math.floor(h));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundlayout.setLayoutParams(param);
        mainmageview.invalidate();
    }


    /**
     * Only read by adjustResultSize to choose the reserved height.
     */
    boolean adVisible = false;

    /**
     * Applies one percentage to both sides, so the ratio stays the same: at 34%, 3000 by 4000
     * becomes 1020 by 1360.
     */
    public void setNewMaster() {
        newHeight = (frameHeight * scalePercent) / 100;
        newWidth = (frameWidth * scalePercent) / 100;
    }

    /**
     * Calls disableAll on each sticker in the frame; other children are ignored.
     */
    public void disableall() {
        for (int i = 0; i < backgroundlayout.getChildCount(); i++) {
            if (backgroundlayout.getChildAt(i) instanceof ImageSticker) {
                ((ImageSticker) backgroundlayout.getChildAt(i)).disableAll();
            }
        }
    }


    /**
     * Pushes the path of a new edit. A new edit starts a new history, so nothing undone before it
     * can be redone.
     */
    private void pushNewEdit(String path) {
        mUndoPaths.push(path);
        mRedoPaths.clear();
    }

    /**
     * Needs at least two entries, so the first image can never be undone. With history A, B, C and
     * no redo, undo gives history A, B and redo C, then shows B. An exception is only logged,
     * after the stacks may already have changed.
     */
    public void undo() {
        if (mUndoPaths.size() > 1) {
            try {
                mRedoPaths.push(mUndoPaths.pop());
                bitmap = BitmapFactory.decodeFile(mUndoPaths.peek());
                Log.d("undoooooooooo", "Undo" + mUndoPaths.peek());
                mainmageview.setImageBitmap(bitmap);
                adjustResultSize();
                refreshUNDOREDO();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses one undo: the top redo path goes back on the history and is shown. A new edit
     * clears redo, so this only works right after undo.
     */
    public void redo() {
        if (mRedoPaths.size() > 0) {
            try {
                mUndoPaths.push(mRedoPaths.pop());
                bitmap = BitmapFactory.decodeFile(mUndoPaths.peek());
                Log.d("undoooooooooo", "redo" + mUndoPaths.peek());
                mainmageview.setImageBitmap(bitmap);
                adjustResultSize();
                refreshUNDOREDO();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon rules match the guards in undo and redo: undo is shown disabled with one entry or
     * none, and redo is shown disabled when its stack is empty.
     */
    private void refreshUNDOREDO() {
        if (mUndoPaths.size() <= 1) {
            imageUNDO.setImageResource(R.drawable.undo_u);
        } else {
            imageUNDO.setImageResource(R.drawable.undo);
        }

        if (mRedoPaths.size() < 1) {
            imageREDO.setImageResource(R.drawable.redo_u);
        } else {
            imageREDO.setImageResource(R.drawable.redo);
        }
    }

    /**
     * Gives each RelativeLayout menu item an equal share of the screen width, at least 75dp. For
     * example, 1080 px over 6 items is 180 px, below 75dp at density 3 (225 px), so each item gets
     * 225 px and the row scrolls. Const.mainMenuCnt must not be zero.
     */
    public void setBottomItemSize(ViewGroup someView) {
        int width = (Const.getScreenWidth() / Const.mainMenuCnt);
        int defWidth = Const.dpToPx(75);
        if (width <= defWidth) {
            width = defWidth;
        }
        for (int i = 0; i < someView.getChildCount(); i++) {
            View v = someView.getChildAt(i);
            if (v instanceof RelativeLayout) {
                v.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }


    /**
     * Keeps the filter list horizontal and makes programmatic scrolls slower and smoother.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {
        /**
         * Scroll time per inch; at 420 dpi that is 350 divided by 420, about 0.83 ms per pixel.
         */
        private static final float MILLISECONDS_PER_INCH = 350f;
        private Context mContext;

        public MyCustomLayoutManager(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Any requested orientation, including the one the constructor sets, becomes HORIZONTAL.
         */
        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(HORIZONTAL);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates direction finding to the layout manager, so the scroller knows
                    // which way the target lies.
                    return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Pauses the shared banner before the activity pauses.
     */
    @Override
    public void onPause() {
        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    /**
     * Resume the adView.
     */
    @Override
    public void onResume() {
        // Resumed after super.onResume so the banner restarts with a running activity.
        super.onResume();
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    /**
     * Destroy the adView.
     */
    @Override
    public void onDestroy() {
        // Destroys the shared banner before the activity tears down its views.
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }

}
