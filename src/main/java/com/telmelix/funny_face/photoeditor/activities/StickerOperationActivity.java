/*
 * Loads the photo whose path arrives in the "imagePath" extra, fits it to the screen, and lets the
 * user place draggable ImageSticker views taken from asset folders, either add-on symbols or
 * hairstyles depending on the "stickerType" extra. A category strip feeds a grid adapter, and its
 * picks come back through tap(). tap() either drops the sticker at its default spot or runs face
 * detection and places one copy per detected face, scaled to the face box. A second strip swaps
 * the selected sticker's image, a colour strip tints it, and buttons flip it or change its
 * opacity; the fields imageSticker, currentPath, sColor and myStickerPath hold the selection and
 * drive both strips' highlights. Done renders backgroundlayout to a PNG in the app's private
 * "Images" directory and returns the path under "myResult22".
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;
import com.telmelix.funny_face.photoeditor.Utils.Preference;
import com.telmelix.funny_face.photoeditor.Utils.Stickeradapter;
import com.telmelix.funny_face.photoeditor.stickerView.ImageSticker;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StickerOperationActivity extends AppCompatActivity implements View.OnClickListener, Stickeradapter.Click {
    public static float scaleFactor = 1.0F;
    ImageView previewImage;
    /**
     * Full-resolution photo decoded in onCreate. Its size sets the on-screen frame in
     * adjustResultSize and is the key that tap() compares against the stored size. It is also the
     * frame handed to face detection.
     */
    public Bitmap bitmap;
    public String sourceImagePath;
    /**
     * The sticker that the flip, opacity and colour controls act on; null means nothing is
     * selected, which those buttons report with a toast. It is reassigned on add, on tapping a
     * sticker, and after a delete to whatever view is last in backgroundlayout.
     */
    ImageSticker imageSticker;
    RelativeLayout stickerlayout;
    RecyclerView stickercategoryrecycleview;
    RecyclerView recyclerView;
    Stickercategoryadaper stickercategoryadaper;
    RecyclerView stickerrecycleview;
    RecyclerView colorRecyclerView;
    RelativeLayout backgroundlayout;
    SingleLineAdapter singleLineAdapter;
    RelativeLayout bottomRecyclerLayout;
    /**
     * Folder names under "symbol" or "hairstyles". selectedsticker indexes it, and the category
     * strip shows one cell per entry; if listing the assets throws, it stays null.
     */
    String[] stickercategory;
    /**
     * Names from the category-icon folder, read with the same index i as stickercategory, so the
     * two listings are paired by position.
     */
    String[] stickercategoryimages;
    LinearLayout stickerOperationLayout;
    LinearLayout opacitySeekbarLayout;
    ImageView stick_h_flip, stick_v_flip, stick_opacity, stickColor;
    RelativeLayout exit;
    RelativeLayout done;
    /**
     * Path of the first file in the current strip, rewritten by SingleLineAdapter whenever it
     * binds an item. The Add button falls back to it when nothing is selected.
     */
    String fStickerPath;
    RelativeLayout header;
    String imagePath;
    RelativeLayout mainLay;
    RelativeLayout subLay;
    /**
     * Path the Add button builds a new sticker from. tap(), strip taps and sticker clicks keep it
     * equal to the selected sticker's path.
     */
    String myStickerPath;


    /**
     * Colour palette for the colour strip, in the form Color.parseColor accepts. sColor is matched
     * against these strings by exact equality. Two values repeat ("#71635A" at 4 and 25, "#B7A69E"
     * at 3 and 38), so lookups by value land on the later index.
     */
    String[] hairColors = {"#FFFFFF", "#E6C886", "#D58745", "#B7A69E", "#71635A", "#74A3FF", "#FFCB01", "#FD0100",
            "#9B66FF", "#4E3B2D", "#689804", "#993301", "#00EEEE", "#FF83FA", "#E6CEA8", "#A56B46", "#B55239",
            "#FFAEB9", "#8D4A43", "#EEE9E9", "#91553D", "#EEE0E5", "#FF4040", "#D02090", "#8E8E38", "#71635A",
            "#D8BFD8", "#71C671", "#977961", "#7D9EC0", "#AB82FF", "#FFB90F", "#FFF5E1", "#4876FF", "#FFA07A",
            "#BCD2EE", "#7171C6", "#C1FFC1", "#B7A69E", "#BCEE68", "#404040"};
    Animation zoom_in;
    ColorAdapter colorAdapter;
    /**
     * Next view id for a new sticker. It starts at 1000 and is post-incremented on each add, so
     * the first three stickers get ids 1000, 1001 and 1002.
     */
    int count = 1000;
    /**
     * Index of the chosen category in stickercategory. It is 0 at start and is set by a category
     * tap; tap() and the first grid load read it to build folder paths.
     */
    int selectedsticker = 0;
    /**
     * Asset path of the selected sticker, shaped root/folder/file. SingleLineAdapter highlights
     * the item whose built path equals it. The delete handler sets it to "aa", which contains no
     * slash and so matches no item.
     */
    String currentPath;
    /**
     * Colour string of the selected sticker as returned by getsColor(); ColorAdapter highlights
     * the matching swatch. The delete handler sets "11", which matches no palette entry since
     * those all start with '#'.
     */
    String sColor;
    MyCustomLayoutManager colorStripLayoutManager, stickerStripLayoutManager;
    LinearLayoutManager horizontalLayoutManagaer;
    /**
     * frameWidth and frameHeight are the bitmap's pixel size; newWidth and newHeight are the
     * on-screen frame size derived from them through scalePercent.
     */
    int frameWidth, frameHeight, newWidth, newHeight;
    /**
     * Whole-number percentage applied to the bitmap size. Integer division drops the fraction, so
     * a ratio of 46.2 percent becomes 46.
     */
    int scalePercent;
    float screenDensity;
    ImageView add_sticker;
    ImageView stickHair;
    ImageView stickerDone;
    /**
     * Const.STICKER_TYPE_ADDON or Const.STICKER_TYPE_HAIR. It picks the asset roots, the category
     * icons and whether setMyStickerPosition resizes stickers to the face.
     */
    int stickerType;
    Bundle extras;
    Preference preference;

    /**
     * Dialog shown while face detection runs; built in findView.
     */
    AlertDialog spotsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sticker_operation);
        // Ads are initialised before the two banners are requested.
        AdManager.initAds(StickerOperationActivity.this);

        AdManager.AdmobBanner(this, findViewById(R.id.banner));
        AdManager.AdmobBanner(this, findViewById(R.id.banner1));


        // Pixels per dp, used by adjustResultSize to turn its 128 dp and 20 dp screen margins into
        // pixels.
        screenDensity = getResources().getDisplayMetrics().density;
        //preference of face detection class...for checking whether to run fd or not.
        preference = new Preference(this);

        // Without extras, sourceImagePath stays null and stickerType stays 0, which matches
        // neither sticker branch below.
        extras = getIntent().getExtras();
        if (extras != null) {
            sourceImagePath = extras.getString("imagePath");
            stickerType = extras.getInt("stickerType");
        }

        // findView must come first, because the lines below read the view fields it assigns.
        findView();
        // The decode runs on the main thread. The log and adjustResultSize below read the bitmap's
        // size, so they depend on this returning a bitmap.
        bitmap = BitmapFactory.decodeFile(sourceImagePath);

        Log.d("loggingMyStkerPosition", "height: " + bitmap.getHeight() + " width: " + bitmap.getWidth());
        mainmageview.setImageBitmap(bitmap);
        // Sizes backgroundlayout to the photo's aspect ratio within the screen and centres it.
        adjustResultSize();


        // The category strip and sticker grid show first. Exit and back treat this layout being
        // visible as "nothing placed yet".
        stickerlayout.setVisibility(View.VISIBLE);

        // Add-on mode reads categories from "symbol" and their icons from "stickerCategory"; the
        // hair branch below uses "hairstyles" and "hairstyleCategory".
        if (stickerType == Const.STICKER_TYPE_ADDON) {
            try {
                stickercategory = this.getAssets().list("symbol");
                stickercategoryimages = this.getAssets().list("stickerCategory");
            } catch (IOException e) {
                e.printStackTrace();
            }

            stickHair.setImageResource(R.drawable.ic_addon);
        }

        if (stickerType == Const.STICKER_TYPE_HAIR) {
            try {
                stickercategory = this.getAssets().list("hairstyles");
                stickercategoryimages = this.getAssets().list("hairstyleCategory");
            } catch (IOException e) {
                e.printStackTrace();
            }

            stickHair.setImageResource(R.drawable.ic_sticker);
        }

        // Category strip manager with slower smooth scrolling. calculateSpeedPerPixel returns
        // milliseconds per pixel, so at 420 dpi it gives 300 / 420, about 0.71 ms. A 1000 px
        // scroll therefore takes roughly 714 ms.
        horizontalLayoutManagaer = new LinearLayoutManager(StickerOperationActivity.this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(StickerOperationActivity.this) {
                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }

                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        stickercategoryrecycleview.setLayoutManager(horizontalLayoutManagaer);
        // The adapter keeps this array reference, so it shows whatever stickercategory holds at
        // this point.
        stickercategoryadaper = new Stickercategoryadaper(stickercategory);
        stickercategoryrecycleview.setAdapter(stickercategoryadaper);

        // Counts the files in the first category folder off the main thread, then fills the grid
        // with a Stickeradapter for that folder and count. A failed listing leaves stickerCount at
        // 0, giving an empty grid.
        new AsyncTask<Void, Void, Void>() {
            int stickerCount = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CDialog.showLoading(StickerOperationActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {

                    // selectedsticker is still 0, so this reads the first category. A null
                    // stickercategory throws here, and the catch absorbs it.
                    if (stickerType == Const.STICKER_TYPE_ADDON) {
                        stickerCount = getAssets().list("symbol/" + stickercategory[selectedsticker]).length;
                    } else if (stickerType == Const.STICKER_TYPE_HAIR) {
                        stickerCount = getAssets().list("hairstyles/" + stickercategory[selectedsticker]).length;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CDialog.hideLoading();
                // Stickeradapter receives the folder name, file count and type, and reports picks
                // back through tap().
                stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, stickercategory[selectedsticker], stickerCount, stickerType));

            }
        }.execute();

        // A separate preference key per sticker type means the one-time category scroll hint plays
        // once for add-ons and once for hairstyles.
        if (stickerType == Const.STICKER_TYPE_ADDON) {
            //for check to validate the animation.....
            startAnimationScroll("stick_anim");
        } else {
            //for check to validate the animation.....
            startAnimationScroll("hair_anim");
        }


        // The colour strip is built now but stays hidden until the colour button is pressed, as
        // does the opacity panel.
        colorAdapter = new ColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);

        colorRecyclerView.setVisibility(View.GONE);
        opacitySeekbarLayout.setVisibility(View.GONE);
        // Touches on the photo deselect. ACTION_DOWN hides the controls of all stickers, and
        // ACTION_UP selects the last child of backgroundlayout, the one drawn on top, and shows
        // its controls. Returning false lets the view's own touch handling continue.
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        disableall();
                        return false;
                    case MotionEvent.ACTION_UP:
                        // select the topmost sticker and show its controls
                        try {
                            // With no children, getChildAt(-1) is null, so imageSticker becomes
                            // null and the visiball call throws. A child that is not an
                            // ImageSticker fails the cast instead. The catch absorbs both.
                            imageSticker = (ImageSticker) backgroundlayout.getChildAt(backgroundlayout.getChildCount() - 1);
                            ((ImageSticker) backgroundlayout.getChildAt(backgroundlayout.getChildCount() - 1)).visiball();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                }

                return false;
            }
        });

    }

    /**
     * Resets the three tool icons to the primary colour, so the tool tinted with the accent colour
     * right after is the only highlighted one of the three.
     */
    public void colorDefault() {
        stickHair.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        stick_opacity.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        stickColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }

    @Override
    public void onClick(View view) {
        // Flip, opacity, colour and the sticker-strip button need a selected sticker and toast
        // otherwise; add, exit and done do not check.
        switch (view.getId()) {
            // Shows the sticker strip for swapping the selected sticker's image and hides the
            // colour and opacity panels.
            case R.id.stickHair:
                if (imageSticker != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    colorDefault();
                    stickHair.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                    opacitySeekbarLayout.setVisibility(View.GONE);
                    colorRecyclerView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Add Sticker.", Toast.LENGTH_SHORT).show();
                }

                break;
            // Adding with nothing selected reuses fStickerPath, the first file of the current
            // strip. singleLineAdapter and myStickerPath are set by tap(), so this needs tap() to have
            // run.
            case R.id.stickAdd:


                // Existing stickers are deselected before the new one is added.
                disableall();
                opacitySeekbarLayout.setVisibility(View.GONE);
                if (imageSticker == null) {
                    myStickerPath = fStickerPath;
                    recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                }
                // The bitmap comes from MainActivity.getbitmapfromsticker for the asset path. The
                // new sticker becomes the selection further down.
                final ImageSticker imageSticker1 = new ImageSticker(getApplicationContext(), MainActivity.getbitmapfromsticker(getApplicationContext(), myStickerPath));
                colorRecyclerView.setAdapter(colorAdapter);
                colorRecyclerView.setVisibility(View.GONE);
                colorDefault();
                Log.d("qqqqqqqqq", "nn" + myStickerPath.split("/")[1]);

                imageSticker1.setPath(myStickerPath);
                // The colour button appears when the path's root is the hairstyle root or its
                // folder is the beard folder; any other combination hides it. The split needs at
                // least one slash in the path, or index 1 is out of range.
                if (!myStickerPath.split("/")[0].equals(getString(R.string.assets_hairstyle)) && !myStickerPath.split("/")[1].equals(getString(R.string.assets_beard))) {
                    stickColor.setVisibility(View.GONE);
                } else {
                    stickColor.setVisibility(View.VISIBLE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                stickHair.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                // The sticker joins backgroundlayout and plays the zoom-in animation.
                // backgroundlayout is brought in front of its siblings, and the id comes from
                // count.
                backgroundlayout.addView(imageSticker1);
                imageSticker1.startAnimation(zoom_in);
                backgroundlayout.bringToFront();
                imageSticker1.setId(count++);
                setCurrentEdit(imageSticker1);
                backgroundlayout.invalidate();
                backgroundlayout.requestLayout();
                backgroundlayout.postInvalidate();
                // From here the new sticker is the selection: currentPath and sColor are copied
                // from it, and both strips refresh their highlights.
                imageSticker = imageSticker1;
                stickerlayout.setVisibility(View.GONE);

                currentPath = myStickerPath;
                sColor = imageSticker.getsColor();
                singleLineAdapter.notifyDataSetChanged();
                colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());

                // The visible range is read from horizontalLayoutManagaer. The strip is scrolled
                // only when the item index falls outside that range; an index inside it stays put.
                int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = horizontalLayoutManagaer.findLastVisibleItemPosition();
                Log.d("mypositionssss", "add:fvp , lvp, vp: " + firstVisibleItemPosition + "," + lastVisibleItemPosition + "," + singleLineAdapter.getHairstyleAdapterPosition());

                if (singleLineAdapter.getHairstyleAdapterPosition() > lastVisibleItemPosition) {
                    recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                } else if (singleLineAdapter.getHairstyleAdapterPosition() < firstVisibleItemPosition) {
                    recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                }
                colorAdapter.notifyDataSetChanged();

                // Wires the delete handler, which reselects whatever sticker remains on top.
                stickerOperations(imageSticker1);
                // Tapping this sticker makes it the selection again. It copies its path and colour
                // into the shared fields and refreshes and scrolls both strips to its entries. If
                // the opacity panel is open, the panel is rebuilt so the slider starts from this
                // sticker's opacity.
                imageSticker1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableall();
                        imageSticker1.visiball();
                        bottomRecyclerLayout.setVisibility(View.VISIBLE);
                        imageSticker = imageSticker1;
                        currentPath = imageSticker.getPath();
                        sColor = imageSticker1.getsColor();
                        myStickerPath = currentPath;
                        singleLineAdapter.notifyDataSetChanged();
                        colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());
                        recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                        colorAdapter.notifyDataSetChanged();
                        if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                            SeekOpacity(imageSticker1);
                        }
                    }
                });

                break;
            // Shows the colour strip scrolled to the selected sticker's colour and hides the other
            // panels. Swatch taps call applyColorFilter on imageSticker, which this null check
            // keeps set when the strip opens.
            case R.id.stickColor:
                if (imageSticker != null) {
                    colorRecyclerView.setAdapter(colorAdapter);
                    recyclerView.setVisibility(View.GONE);
                    opacitySeekbarLayout.setVisibility(View.GONE);
                    colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());
                    colorRecyclerView.setVisibility(View.VISIBLE);
                    colorDefault();
                    stickColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Add Sticker.", Toast.LENGTH_SHORT).show();
                }
                break;

            // While the picker grid is visible nothing has been placed, so the screen closes at
            // once; otherwise the discard dialog asks first.
            case R.id.exit:
                if (stickerlayout.getVisibility() == View.VISIBLE) {
                    StickerOperationActivity.this.finish();
                    overridePendingTransition(0, R.anim.slide_out);
                } else {
                    Discard();
                }
                break;
            // Stickers are deselected before the capture. saveImageToInternalStorage returns the
            // path at once and finishes the activity after its background write.
            case R.id.done:
            case R.id.stickdone:
                disableall();
                backgroundlayout.invalidate();
                imagePath = saveImageToInternalStorage(getApplicationContext(), getScreenShot(backgroundlayout));

                break;

            case R.id.flipHorizontal:
                if (imageSticker != null) {
                    imageSticker.flipHorizontally();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Add Sticker.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.flipVertical:
                if (imageSticker != null) {
                    imageSticker.flipVertically();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Add Sticker.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Builds the opacity panel from scratch for imageSticker, replacing any previous
            // content of opacitySeekbarLayout. SeekOpacity builds the same panel for a sticker
            // passed in.
            case R.id.stickOpacity:
                if (imageSticker != null) {
                    colorRecyclerView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    opacitySeekbarLayout.removeAllViews();
                    opacitySeekbarLayout.invalidate();
                    opacitySeekbarLayout.bringToFront();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opacitySeekbarLayout.getLayoutParams();

                    // Const.dpToPx converts the 15 dp side margins to pixels.
                    params.setMargins(Const.dpToPx(15), 0, Const.dpToPx(15), 0);
                    opacitySeekbarLayout.setLayoutParams(params);
                    final LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.setLayoutParams(linearParams);

                    linearLayout.setGravity(Gravity.CENTER);


                    final ImageView opacityImage = new ImageView(this);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    opacityImage.setImageResource(R.drawable.st_opacity);
                    opacityImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    imageParams.rightMargin = Const.dpToPx(20);
                    opacityImage.setLayoutParams(imageParams);

                    linearLayout.addView(opacityImage);

                    final SeekBar seekBar = new SeekBar(this);
                    LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearParams.gravity = Gravity.CENTER;
                    seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                    seekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                    final float op = imageSticker.getOpacity();
                    Log.d("stickerOpacity", "op: " + op);
                    seekBar.setLayoutParams(seekParams);
                    // Opacity 0.0 to 1.0 maps to progress 0 to 255. An opacity of 0.5 gives (int)
                    // 127.5 = 127, and moving the thumb to 255 sets 1.0.
                    seekBar.setMax(255);
                    seekBar.setProgress((int) (op * 255));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Reads the imageSticker field at each change, so the slider acts on
                            // whichever sticker is selected at that moment.
                            imageSticker.setOpacity(i / 255f);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    linearLayout.addView(seekBar);


                    opacitySeekbarLayout.addView(linearLayout);
                    opacitySeekbarLayout.setVisibility(View.VISIBLE);
                    colorDefault();
                    stick_opacity.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

                    opacitySeekbarLayout.invalidate();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Add Sticker.", Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    /**
     * Same rule as the exit button: leave directly while the picker shows, else confirm through
     * the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (stickerlayout.getVisibility() == View.VISIBLE) {
            StickerOperationActivity.this.finish();
            overridePendingTransition(0, R.anim.slide_out);
        } else {
            Discard();
        }
    }

    /**
     * Called by Stickeradapter with the picked asset path. It rebuilds the sticker strip for the
     * current category, places the sticker either plainly or on detected faces, and then
     * highlights it in the strip.
     */
    @Override
    public void tap(String stickerAddString) {
        // Face results are cached by image size. When the stored height and width equal this
        // bitmap's, the image counts as already analysed and Const.facesArray is reused. The
        // editor clears Const.facesArray whenever it opens or picks another photo.
        if (preference.getInteger("myImageHeight") == bitmap.getHeight() && preference.getInteger("myImageWidth") == bitmap.getWidth()) {
            runFaceDetection = false;
        } else {
            runFaceDetection = true;
            // The new size is stored before detection finishes. The next pick therefore reuses
            // faces only if this run leaves Const.facesArray non-null.
            preference.setInteger("myImageHeight", bitmap.getHeight());
            preference.setInteger("myImageWidth", bitmap.getWidth());

        }

        // Stored so the Add button can place another copy of this sticker.
        myStickerPath = stickerAddString;
        // Starts as an empty array, so a failed listing or an unknown type gives an empty strip
        // instead of null.
        String[] fileNames = new String[0];
        try {
            if (stickerType == Const.STICKER_TYPE_ADDON) {
                fileNames = getAssets().list("symbol/" + stickercategory[selectedsticker]);
            }
            if (stickerType == Const.STICKER_TYPE_HAIR) {
                fileNames = getAssets().list("hairstyles/" + stickercategory[selectedsticker]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new strip adapter is made on each pick, for the category chosen at that time. Later
        // category taps leave it unchanged until the next pick.
        singleLineAdapter = new SingleLineAdapter(stickercategory[selectedsticker], fileNames);

        recyclerView.setAdapter(singleLineAdapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Folders named by these six resources are placed at the default spot without face
        // detection. The test uses the second path segment, so for root/folder/file the folder is
        // compared.
        if (stickerAddString.split("/")[1].equals(getString(R.string.assets_tattoo))
                || stickerAddString.split("/")[1].equals(getString(R.string.assets_funnyhair))
                || stickerAddString.split("/")[1].equals(getString(R.string.assets_neon))
                || stickerAddString.split("/")[1].equals(getString(R.string.assets_abs))
                || stickerAddString.split("/")[1].equals(getString(R.string.assets_chest))
                || stickerAddString.split("/")[1].equals(getString(R.string.assets_arms))) {
            addMySticker(stickerAddString);
        } else {
            // The picker is hidden before placing. When detection is needed it runs asynchronously
            // and places the stickers when it finishes.
            stickerlayout.setVisibility(View.GONE);
            // Stored faces are reused when the size matched and a previous run left a non-null
            // array; otherwise detection runs again.
            if (!runFaceDetection && Const.facesArray != null) {
                addStickersDirectly(stickerAddString);
            } else {
                runFaceDetectionAsync(stickerAddString);
            }
        }

        // Set right after placement starts. With detection the stickers arrive later, but the
        // strip highlight follows this path immediately.
        currentPath = stickerAddString;
        recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
        singleLineAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the opacity panel for the given sticker. Sticker click handlers call it when the
     * panel is already open, so the slider switches to the newly selected sticker and starts at
     * its current opacity.
     */
    public void SeekOpacity(ImageSticker imageSticker1) {
        opacitySeekbarLayout.removeAllViews();
        opacitySeekbarLayout.invalidate();
        opacitySeekbarLayout.bringToFront();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) opacitySeekbarLayout.getLayoutParams();

        params.setMargins(Const.dpToPx(15), 0, Const.dpToPx(15), 0);
        opacitySeekbarLayout.setLayoutParams(params);
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);

        linearLayout.setGravity(Gravity.CENTER);


        final ImageView opacityImage = new ImageView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        opacityImage.setImageResource(R.drawable.st_opacity);
        opacityImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        imageParams.rightMargin = Const.dpToPx(20);
        opacityImage.setLayoutParams(imageParams);

        linearLayout.addView(opacityImage);

        final SeekBar seekBar = new SeekBar(this);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER;
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        final float op = imageSticker1.getOpacity();
        Log.d("stickerOpacity", "op: " + op);
        seekBar.setLayoutParams(seekParams);
        seekBar.setMax(255);
        seekBar.setProgress((int) (op * 255));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The listener holds this sticker rather than the field, so it keeps adjusting
                // imageSticker1 until the panel is rebuilt.
                imageSticker1.setOpacity(i / 255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        linearLayout.addView(seekBar);


        opacitySeekbarLayout.addView(linearLayout);
        opacitySeekbarLayout.setVisibility(View.VISIBLE);
        colorDefault();
        stick_opacity.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        opacitySeekbarLayout.invalidate();
    }


    /**
     * Horizontal strip listing the files of one category folder. Item paths are built as
     * root/folder/file, with the root chosen by stickerType, matching the form of currentPath, so
     * highlight and position come from string equality. Tapping an item replaces the selected
     * sticker's image or, when nothing is selected, adds a new sticker.
     */
    public class SingleLineAdapter extends RecyclerView.Adapter<SingleLineAdapter.ViewHolderClass> {

        /**
         * File names in the folder, in the order getAssets().list returned them; strip positions
         * index this array.
         */
        String[] path;
        String foldername;

        SingleLineAdapter(String folderName, String[] fileNames) {
            path = fileNames;
            foldername = folderName;
        }

        @NonNull
        @Override
        public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_line_adapter_item, parent, false);
            return new ViewHolderClass(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolderClass holder, final int i) {

            // Same path shape that tap() and the Add button use, so equality with currentPath
            // identifies the selected item.
            final String capturedPath;
            if (stickerType == Const.STICKER_TYPE_HAIR) {
                capturedPath = "hairstyles/" + this.foldername + "/" + this.path[i];
            } else {
                capturedPath = "symbol/" + this.foldername + "/" + this.path[i];
            }

            Log.d("rrrrrrrrrr", "" + path[i]);


            Glide.with(getApplicationContext())
                    .load(Uri.parse("file:///android_asset/" + capturedPath))
                    .into(holder.hairStyleImage);
            // Recomputed on each bind from path[0], the folder's first file; an empty folder has
            // no items to bind, so this is not reached then.
            if (stickerType == Const.STICKER_TYPE_HAIR) {
                fStickerPath = "hairstyles/" + this.foldername + "/" + this.path[0];
            } else {
                fStickerPath = "symbol/" + this.foldername + "/" + this.path[0];
            }
            // When currentPath is null, no colour is set here and the card keeps whatever
            // background it had.
            if (currentPath != null) {
                if (currentPath.equals(capturedPath)) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    holder.card.setCardBackgroundColor(Color.TRANSPARENT);
                }
            }
            holder.hairStyleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nudges the strip so neighbours stay reachable. A tap on the first or second
                    // visible item scrolls to i - 1 (not below 0), and a tap on the last or
                    // second-to-last scrolls to i + 1. With items 4 to 9 visible, tapping 5
                    // scrolls to 4 and tapping 9 scrolls to 10.
                    int firstVisibleItemPosition = stickerStripLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = stickerStripLayoutManager.findLastVisibleItemPosition();
                    Log.d("smoothScrolllllll", "index : " + firstVisibleItemPosition + ",last: " + lastVisibleItemPosition);

                    if (i == firstVisibleItemPosition || i == firstVisibleItemPosition + 1) {
                        if (i != 0) {
                            recyclerView.smoothScrollToPosition(i - 1);
                        }
                    } else if (i == lastVisibleItemPosition || i == lastVisibleItemPosition - 1) {
                        recyclerView.smoothScrollToPosition(i + 1);
                    }

                    notifyDataSetChanged();

                    // With a sticker selected, its bitmap and path are replaced in place, so the
                    // view stays where the user moved it. The shared fields then follow the new
                    // path.
                    if (imageSticker != null) {
                        Bitmap stickerBitmap = MainActivity.getbitmapfromsticker(getApplicationContext(), capturedPath);
                        Log.d("aaaaaabbbbbbcccc", "bitmap: " + stickerBitmap);

                        imageSticker.setPath(capturedPath);
                        imageSticker.changeStickerBitmap(stickerBitmap);
                        imageSticker.invalidate();
                        myStickerPath = capturedPath;
                        currentPath = capturedPath;
                        sColor = imageSticker.getsColor();
                        notifyDataSetChanged();
                    } else {
                        // With no selection, the tapped item becomes a new sticker, set up the
                        // same way as from the Add button.
                        final ImageSticker imageSticker2 = new ImageSticker(getApplicationContext(), MainActivity.getbitmapfromsticker(getApplicationContext(), capturedPath));
                        colorRecyclerView.setAdapter(colorAdapter);
                        Log.d("qqqqqqqqq", "nn" + capturedPath.split("/")[1]);


                        imageSticker2.setPath(capturedPath);
                        currentPath = capturedPath;
                        sColor = imageSticker2.getsColor();

                        colorAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();

                        myStickerPath = capturedPath;
                        if (!capturedPath.split("/")[0].equals(getString(R.string.assets_hairstyle)) && !capturedPath.split("/")[1].equals(getString(R.string.assets_beard))) {
                            stickColor.setVisibility(View.GONE);
                        } else {
                            stickColor.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setVisibility(View.VISIBLE);

                        backgroundlayout.addView(imageSticker2);
                        imageSticker2.startAnimation(zoom_in);
                        backgroundlayout.bringToFront();
                        imageSticker2.setId(count++);
                        setCurrentEdit(imageSticker2);
                        backgroundlayout.invalidate();
                        backgroundlayout.requestLayout();
                        backgroundlayout.postInvalidate();
                        imageSticker = imageSticker2;
                        stickerlayout.setVisibility(View.GONE);

                        stickerOperations(imageSticker2);
                        imageSticker2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                disableall();
                                imageSticker2.visiball();
                                bottomRecyclerLayout.setVisibility(View.VISIBLE);

                                currentPath = imageSticker2.getPath();
                                sColor = imageSticker2.getsColor();
                                colorAdapter.notifyDataSetChanged();
                                myStickerPath = currentPath;
                                SingleLineAdapter.this.notifyDataSetChanged();

                                if (!capturedPath.split("/")[0].equals(getString(R.string.assets_hairstyle)) && !capturedPath.split("/")[1].equals(getString(R.string.assets_beard))) {
                                    stickColor.setVisibility(View.GONE);
                                } else {
                                    stickColor.setVisibility(View.VISIBLE);
                                }

                                imageSticker = imageSticker2;
                                colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());
                                if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                                    SeekOpacity(imageSticker2);

                                }
                                // Uses singleLineAdapter as it is at click time, which may be a
                                // newer adapter than the one that created this sticker.
                                recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());

                            }
                        });
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return path.length;
        }

        public class ViewHolderClass extends RecyclerView.ViewHolder {
            ImageView hairStyleImage;
            MaterialCardView card;

            public ViewHolderClass(@NonNull final View itemView) {
                super(itemView);


                hairStyleImage = itemView.findViewById(R.id.hair_styleImage);
                card = itemView.findViewById(R.id.card);
            }
        }

        /**
         * Linear scan for the item whose built path equals currentPath. It returns 0 when
         * currentPath is null or nothing matches, for example after a delete set it to "aa".
         */
        public int getHairstyleAdapterPosition() {
            if (currentPath == null) {
                return 0;
            }

            int vp = 0;
            for (int i = 0; i < path.length; i++) {
                if (stickerType == Const.STICKER_TYPE_ADDON) {
                    if (currentPath.equals("symbol/" + foldername + "/" + path[i])) {
                        vp = i;
                    }
                } else {
                    if (currentPath.equals("hairstyles/" + foldername + "/" + path[i])) {
                        vp = i;
                    }
                }
            }
            return vp;
        }

    }


    /**
     * Calls disableAll on each ImageSticker child of backgroundlayout and skips other children.
     * Used to deselect before adding, capturing or reselecting.
     */
    public void disableall() {
        for (int i = 0; i < backgroundlayout.getChildCount(); i++) {
            if (backgroundlayout.getChildAt(i) instanceof ImageSticker) {
                ((ImageSticker) backgroundlayout.getChildAt(i)).disableAll();
            }
        }

    }

    /**
     * Applies scalePercent to the bitmap size with integer arithmetic. frameHeight 4000 at 46
     * percent gives 4000 * 46 / 100 = 1840.
     */
    public void setNewMaster() {
        newHeight = (frameHeight * scalePercent) / 100;
        newWidth = (frameWidth * scalePercent) / 100;
    }

    /**
     * Fits the photo into the screen minus 128 dp of height and 20 dp of width, first by height
     * and then, if too wide, by width. With a 1080 x 2200 px screen at density 2.75 the limits are
     * 1025 x 1848. A 3000 x 4000 photo gets 46 percent, 1380 x 1840, which is too wide, so width
     * rules: 34 percent, giving 1020 x 1360. A photo smaller than the limits gets a percentage
     * above 100 and is enlarged.
     */
    public void adjustResultSize() {
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();

        /***
         * Adjust the result size to be suitable with the phones screen size
         */
        int maxHeight = (int) (Const.getScreenHeight() - 128.0f * screenDensity);
        int maxWidth = (int) (Const.getScreenWidth() - 20.0f * screenDensity);

        scalePercent = maxHeight * 100 / frameHeight;

        setNewMaster();
        if (newHeight > maxHeight) {
            scalePercent = maxHeight * 100 / frameHeight;
            setNewMaster();
        } else if (newWidth > maxWidth) {
            scalePercent = maxWidth * 100 / frameWidth;
            setNewMaster();
        }
        Log.d("framesize2", newWidth + "-" + newHeight);
        adjustFrameSize(newHeight, newWidth);
    }

    /**
     * Takes the height before the width, while RelativeLayout.LayoutParams takes width first.
     */
    public void adjustFrameSize(int height, int width) {
        // New params replace any from the layout XML, keeping only the size and centring in the
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundlayout.setLayoutParams(params);
    }

    /**
     * Installs the delete callback on a sticker. On delete it hides the colour, opacity and bottom
     * panels and clears the selection and highlights. It then selects the view last in
     * backgroundlayout and restores its path, colour and strip positions. When no sticker child is
     * left, the cast or call fails, the catch runs, and the strip scrolls back to 0.
     */
    public void stickerOperations(final ImageSticker imageSticker2) {
        imageSticker2.setOperationListener(new ImageSticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                opacitySeekbarLayout.setVisibility(View.GONE);
                colorRecyclerView.setVisibility(View.GONE);
                bottomRecyclerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                imageSticker = null;
                // "aa" cannot equal a slash-separated strip path and "11" cannot equal a '#'
                // palette entry, so both strips lose their highlight.
                currentPath = "aa";
                sColor = "11";
                singleLineAdapter.notifyDataSetChanged();
                colorAdapter.notifyDataSetChanged();
                colorDefault();
                stickHair.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                try {
                    imageSticker = (ImageSticker) backgroundlayout.getChildAt(backgroundlayout.getChildCount() - 1);
                    ((ImageSticker) backgroundlayout.getChildAt(backgroundlayout.getChildCount() - 1)).visiball();
                    currentPath = imageSticker.getPath();
                    sColor = imageSticker.getsColor();
                    myStickerPath = currentPath;
                    singleLineAdapter.notifyDataSetChanged();
                    colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());
                    recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                    colorAdapter.notifyDataSetChanged();
                    if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                        SeekOpacity(imageSticker);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerView.scrollToPosition(0);
                }
            }

        });
    }

    /**
     * Draws the view over its background drawable, or over white when it has none, into a bitmap
     * of the view's current size. Bitmap.createBitmap throws for a zero width or height, so the
     * view must already be laid out.
     */
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * ImageView with id mainimgeviw that displays the decoded photo; set in onCreate.
     */
    public ImageView mainmageview;

    /**
     * Renders the layout into a new ARGB bitmap of its measured size. The background is set
     * transparent first and stays so, leaving alpha where nothing is drawn. On any failure the
     * method logs and returns null.
     */
    public Bitmap getScreenShot(RelativeLayout view) {
        Bitmap bitmap = null;
        try {

            view.setBackgroundColor(Color.TRANSPARENT);

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }


    /**
     * Rotates the whole bitmap with a matrix, letting createBitmap size the result to the rotated
     * bounds. A 400 x 300 bitmap turned by 90 degrees comes back 300 x 400, and filtering smooths
     * the resampling.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Builds a file path, starts a background PNG write and returns the path at once, before the
     * file exists. After the write, the post step sets the result with the path under "myResult22"
     * and finishes. It also advances the "adStickCnt" counter.
     */
    public String saveImageToInternalStorage(final Context context, final Bitmap bitmapToSave) {
        // Epoch milliseconds make the name: snap_sop, then the number, then Const.fileExt, inside
        // the app-private "Images" directory that getDir creates when missing.
        String ts = "sop" + System.currentTimeMillis();

        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(context);
        // Initializing a new file
        // The bellow line return a directory in internal storage
        File file = wrapper.getDir("Images", MODE_PRIVATE);

        // Create a file to save the image
        file = new File(file, "snap_" + ts + Const.fileExt);

        // A final copy of the file so the background task can refer to it.
        final File finalFile = file;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CDialog.showLoading(StickerOperationActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FileOutputStream stream = new FileOutputStream(finalFile);
                    // Writes PNG whatever Const.fileExt says. The quality value 100 is ignored for
                    // PNG, which is lossless.
                    bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, stream);


                    Log.d("V1_Original : ", " : " + finalFile.getAbsolutePath());
                    stream.flush();
                    stream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Both branches hand back the same result. This branch resets "adStickCnt" to 0
                // and the other adds one, so with Const.AdStickcnt equal to N and a counter
                // starting at 0, the reset happens on every (N+1)th save. Only the other branch
                // sets the slide-out transition.
                if (preference.getInteger("adStickCnt") == Const.AdStickcnt) {

                    try {
                        CDialog.hideLoading();

                        Intent intent = new Intent();
                        intent.putExtra("myResult22", finalFile.getAbsolutePath());
                        // RESULT_OK is set for the hairstyle and add-on types; any other type
                        // finishes with no result set.
                        if (stickerType == Const.STICKER_TYPE_HAIR) {
                            StickerOperationActivity.this.setResult(RESULT_OK, intent);
                        }

                        if (stickerType == Const.STICKER_TYPE_ADDON) {
                            StickerOperationActivity.this.setResult(RESULT_OK, intent);
                        }
                        StickerOperationActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    preference.setInteger("adStickCnt", 0);

                } else {
                    preference.setInteger("adStickCnt", preference.getInteger("adStickCnt") + 1);

                    CDialog.hideLoading();

                    Intent intent = new Intent();
                    intent.putExtra("myResult22", finalFile.getAbsolutePath());
                    if (stickerType == Const.STICKER_TYPE_HAIR) {
                        StickerOperationActivity.this.setResult(RESULT_OK, intent);
                    }

                    if (stickerType == Const.STICKER_TYPE_ADDON) {
                        StickerOperationActivity.this.setResult(RESULT_OK, intent);
                    }
                    StickerOperationActivity.this.finish();

                    StickerOperationActivity.this.overridePendingTransition(0, R.anim.slide_out);
                }
            }
        }.execute();


        // Return the path of the image being saved
        return file.getAbsolutePath();
    }


    /**
     * Tints the sample drawable with a LightingColorFilter. Each channel is multiplied by the
     * colour's channel over 255, and the add value 1 adds 1 to blue, so a white pixel with
     * "#E6C886" becomes 230, 200, 135. The drawable is decoded again on each call, once per bound
     * swatch.
     */
    public void changeBitmapColor(ImageView imageView, int color) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hair_samp);

        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        // Drawing the bitmap onto its own canvas through the filtered paint tints it in place. The
        // copy above is mutable, which Canvas requires.
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        imageView.setImageBitmap(resultBitmap);

    }

    /**
     * Shows the discard confirmation with an adaptive inline banner as its content view, and
     * destroys the banner when the dialog is dismissed. Confirming finishes with the slide-out
     * animation; cancelling just closes the dialog.
     */
    public void exitAct() {
        // Inline adaptive size for a 320 dp wide slot in the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320);
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-xxxxxxxxxxxxxxxx/xxxxxxxxxx");
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        MaterialAlertDialogBuilder discardDialogBuilder = new MaterialAlertDialogBuilder(this);
        discardDialogBuilder.setMessage(getString(R.string.discard_msg));
        discardDialogBuilder.setIcon(R.mipmap.ic_launcher);
        discardDialogBuilder.setView(adView);
        discardDialogBuilder.setOnDismissListener(dialog -> adView.destroy());
        discardDialogBuilder.setPositiveButton(getResources().getString(R.string.discard_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                StickerOperationActivity.this.finish();
                overridePendingTransition(0, R.anim.slide_out);
            }
        });

        discardDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        discardDialogBuilder.create().show();


    }

    /**
     * Entry point used by exit and back for leaving once stickers are placed.
     */
    public void Discard() {
        exitAct();
    }


    /**
     * Colour strip with one swatch per hairColors entry, highlighting the swatch whose string
     * equals sColor. Tapping a swatch stores it in sColor, refreshes the strip and tints
     * imageSticker through applyColorFilter. It relies on a sticker being selected while the strip
     * is visible.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolderClass> {

        @NonNull
        @Override
        public ColorAdapter.ViewHolderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_adapter_item, parent, false);
            return new ColorAdapter.ViewHolderClass(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorAdapter.ViewHolderClass holder, final int i) {
            changeBitmapColor(holder.colorImage, Color.parseColor(hairColors[i]));


            if (sColor != null) {

                if (sColor.equals(hairColors[i])) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                } else {
                    holder.card.setCardBackgroundColor(Color.TRANSPARENT);
                }
            }

            holder.colorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int firstVisibleItemPosition = colorStripLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = colorStripLayoutManager.findLastVisibleItemPosition();


                    // Same neighbour-scrolling rule as the sticker strip: the first or second
                    // visible item scrolls to i - 1 unless i is 0, and the last or second-to-last
                    // scrolls to i + 1.
                    if (i == firstVisibleItemPosition || i == firstVisibleItemPosition + 1) {
                        if (i != 0) {
                            colorRecyclerView.smoothScrollToPosition(i - 1);
                        }
                    } else if (i == lastVisibleItemPosition || i == lastVisibleItemPosition - 1) {
                        colorRecyclerView.smoothScrollToPosition(i + 1);
                    }


                    sColor = hairColors[i];
                    notifyDataSetChanged();

                    imageSticker.applyColorFilter(hairColors[i]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return hairColors.length;
        }

        /**
         * Returns the index of the last palette entry equal to sColor, or 0 when sColor is null or
         * matches nothing; "#71635A" gives 25, not 4.
         */
        public int getColorAdapterPosition() {
            if (sColor == null) {
                return 0;
            }

            int sP = 0;
            for (int i = 0; i < hairColors.length; i++) {
                if (sColor.equals(hairColors[i])) {
                    sP = i;
                }
            }

            return sP;
        }

        class ViewHolderClass extends RecyclerView.ViewHolder {

            ImageView colorImage;
            MaterialCardView card;

            public ViewHolderClass(@NonNull View itemView) {
                super(itemView);

                colorImage = itemView.findViewById(R.id.color_tv);
                card = itemView.findViewById(R.id.card);
            }
        }
    }


    /**
     * Binds the view fields and click listeners, and onCreate calls it before anything else
     * touches views. The sticker grid gets three columns. The colour and sticker strips get
     * separate MyCustomLayoutManager instances because a layout manager can serve one RecyclerView
     * at a time.
     */
    private void findView() {
        stickerlayout = findViewById(R.id.stickerlayout);
        stickercategoryrecycleview = findViewById(R.id.stickercategoryrecycleview);
        stickerrecycleview = findViewById(R.id.stickerrecycleview);
        stickerrecycleview.setLayoutManager(new GridLayoutManager(this, 3));
        stickerOperationLayout = findViewById(R.id.stickerOperationLayout);
        opacitySeekbarLayout = findViewById(R.id.opacity_seekbar_layout);
        stick_h_flip = findViewById(R.id.flipHorizontal);
        stick_v_flip = findViewById(R.id.flipVertical);
        stick_opacity = findViewById(R.id.stickOpacity);
        stickColor = findViewById(R.id.stickColor);
        colorRecyclerView = findViewById(R.id.colorRecyclerView);
        recyclerView = findViewById(R.id.recyclerView);
        mainmageview = findViewById(R.id.mainimgeviw);
        backgroundlayout = findViewById(R.id.backgroundlayout2);
        bottomRecyclerLayout = findViewById(R.id.bottomstickerlayout);
        exit = findViewById(R.id.exit);
        done = findViewById(R.id.done);
        add_sticker = findViewById(R.id.stickAdd);
        mainLay = findViewById(R.id.mainLay);
        header = findViewById(R.id.header);
        stickHair = findViewById(R.id.stickHair);
        stickerDone = findViewById(R.id.stickdone);
        previewImage = findViewById(R.id.preViewImage);

        stickHair.setOnClickListener(this);
        stick_h_flip.setOnClickListener(this);
        stick_v_flip.setOnClickListener(this);
        stick_opacity.setOnClickListener(this);
        stickColor.setOnClickListener(this);
        exit.setOnClickListener(this);
        done.setOnClickListener(this);
        add_sticker.setOnClickListener(this);
        stickerDone.setOnClickListener(this);
        previewImage.setOnClickListener(this);


        colorStripLayoutManager = new MyCustomLayoutManager(getApplicationContext());
        stickerStripLayoutManager = new MyCustomLayoutManager(getApplicationContext());

        colorRecyclerView.setLayoutManager(colorStripLayoutManager);
        recyclerView.setLayoutManager(stickerStripLayoutManager);

        // Shared zoom-in animation started on stickers added from the Add button or the strip.
        zoom_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

        spotsDialog = new SpotsDialog.Builder().setContext(this).build();
    }

    /**
     * Category strip: one cell per folder in stickercategory, with the icon from the paired
     * category-icon folder. The selected category's card uses the "done" colour. Tapping a cell
     * loads that folder into the sticker grid with a new Stickeradapter, nudges the strip, and
     * records the index in selectedsticker for later picks.
     */
    public class Stickercategoryadaper extends RecyclerView.Adapter<Stickercategoryadaper.MyViewHolder> {


        String[] cat;
        /**
         * Cell width shared by all cells and rewritten by each new MyViewHolder: screen width
         * divided by the category count, but not below 60 dp. With 1080 px and 8 categories a cell
         * is 135 px; with 30 categories it would be 36 px, so it is raised to the pixel value of
         * 60 dp.
         */
        int cellWidth;

        public Stickercategoryadaper(String[] category) {
            cat = category;
        }


        @Override
        public Stickercategoryadaper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Stickercategoryadaper.MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stickercategory, parent, false));
        }


        @Override
        public void onBindViewHolder(@NonNull Stickercategoryadaper.MyViewHolder holder, final int i) {
            // The width is applied on bind, after a holder constructor has computed it.
            holder.mainLyt.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, RelativeLayout.LayoutParams.MATCH_PARENT));

            InputStream imageStream = null;
            if (stickerType == Const.STICKER_TYPE_HAIR) {
                try {
                    imageStream = getAssets().open("hairstyleCategory/" + stickercategoryimages[i] + "/unselected.png");
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.imageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(StickerOperationActivity.this, R.color.white));

                    holder.mainLyt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (stickerType == Const.STICKER_TYPE_HAIR) {
                                try {
                                    stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("hairstyles/" + cat[i]).length, stickerType));
                                } catch (Exception ek) {
                                    ek.printStackTrace();
                                }
                            } else {
                                try {
                                    stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("symbol/" + cat[i]).length, stickerType));
                                } catch (Exception ek) {
                                    ek.printStackTrace();
                                }
                            }

                            int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                            int lastVisibleItemPosition = horizontalLayoutManagaer.findLastVisibleItemPosition();

                            if (i == firstVisibleItemPosition || i == firstVisibleItemPosition + 1) {
                                if (i != 0) {
                                    stickercategoryrecycleview.smoothScrollToPosition(i - 1);
                                }
                            } else if (i == lastVisibleItemPosition || i == lastVisibleItemPosition - 1) {
                                stickercategoryrecycleview.smoothScrollToPosition(i + 1);
                            }

                            selectedsticker = i;
                            notifyDataSetChanged();
                        }
                    });
                }


            } else {
                try {
                    imageStream = getAssets().open("stickerCategory/" + stickercategoryimages[i] + "/unselected.png");
                } catch (IOException e) {
                    e.printStackTrace();

                    holder.imageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(StickerOperationActivity.this, R.color.white));

                    holder.mainLyt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (stickerType == Const.STICKER_TYPE_HAIR) {
                                try {
                                    stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("hairstyles/" + cat[i]).length, stickerType));
                                } catch (Exception ek) {
                                    ek.printStackTrace();
                                }
                            } else {
                                try {
                                    stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("symbol/" + cat[i]).length, stickerType));
                                } catch (Exception ek) {
                                    ek.printStackTrace();
                                }
                            }

                            int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                            int lastVisibleItemPosition = horizontalLayoutManagaer.findLastVisibleItemPosition();

                            if (i == firstVisibleItemPosition || i == firstVisibleItemPosition + 1) {
                                if (i != 0) {
                                    stickercategoryrecycleview.smoothScrollToPosition(i - 1);
                                }
                            } else if (i == lastVisibleItemPosition || i == lastVisibleItemPosition - 1) {
                                stickercategoryrecycleview.smoothScrollToPosition(i + 1);
                            }

                            selectedsticker = i;
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            // Decodes the icon from the stream opened above. The close is wrapped because a failed
            // open leaves the stream null, and the catch absorbs the resulting exception.
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            try {
                imageStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // White resets a recycled cell; the selected index overrides it just below.
            holder.card.setCardBackgroundColor(ContextCompat.getColor(StickerOperationActivity.this, R.color.white));


            if (selectedsticker == i) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(StickerOperationActivity.this, R.color.done));
                stickHair.setColorFilter(ContextCompat.getColor(StickerOperationActivity.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
            // The folder's file count comes from listing its assets, and if listing throws, the
            // grid keeps its old adapter. The scroll to i - 1 or i + 1 follows the same neighbour
            // rule as the other strips.
            holder.mainLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stickerType == Const.STICKER_TYPE_HAIR) {
                        try {
                            stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("hairstyles/" + cat[i]).length, stickerType));
                        } catch (Exception ek) {
                            ek.printStackTrace();
                        }
                    } else {
                        try {
                            stickerrecycleview.setAdapter(new Stickeradapter(StickerOperationActivity.this, cat[i], getAssets().list("symbol/" + cat[i]).length, stickerType));
                        } catch (Exception ek) {
                            ek.printStackTrace();
                        }
                    }

                    int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = horizontalLayoutManagaer.findLastVisibleItemPosition();

                    if (i == firstVisibleItemPosition || i == firstVisibleItemPosition + 1) {
                        if (i != 0) {
                            stickercategoryrecycleview.smoothScrollToPosition(i - 1);
                        }
                    } else if (i == lastVisibleItemPosition || i == lastVisibleItemPosition - 1) {
                        stickercategoryrecycleview.smoothScrollToPosition(i + 1);
                    }

                    // Saving the index makes the next tap() list this category in the sticker
                    // strip, and notifyDataSetChanged moves the highlight.
                    selectedsticker = i;
                    notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            return cat.length;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout mainLyt;
            MaterialCardView card;

            public MyViewHolder(final View view) {
                super(view);
                imageView = view.findViewById(R.id.categoryimg);
                mainLyt = view.findViewById(R.id.mainLyt);
                card = view.findViewById(R.id.card);
                int cellSize = Const.getScreenWidth() / cat.length;

                if (cellSize <= Const.dpToPx(60)) {
                    cellSize = Const.dpToPx(60);
                }
                cellWidth = cellSize;
            }


        }


    }

    /**
     * Linear manager fixed to horizontal with fast smooth scrolling. The setOrientation override
     * also catches the call that LinearLayoutManager's constructor makes, so the default vertical
     * request becomes horizontal.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {

        private Context mContext;

        MyCustomLayoutManager(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        /**
         * Milliseconds to scroll one inch. At 420 dpi this is 10 / 420, about 0.024 ms per pixel,
         * so a 1000 px scroll takes about 24 ms.
         */
        private static final float MILLISECONDS_PER_INCH = 10f;

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // The scroller gets the direction toward the target from this manager, which
                    // lets it head for items not yet laid out.
                    return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;

                }

            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }


    }

    /**
     * One-time hint that more categories exist. On the first layout it smooth-scrolls to the last
     * category and marks the key; once the last item is visible it clears the scroll listeners and
     * jumps back to the start 500 ms later. When the key is already true, nothing is registered.
     */
    private void startAnimationScroll(final String filePath) {
        if (!preference.getBoolean(filePath)) {
            stickercategoryrecycleview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // once laid out, scroll the categories to the end the first time only
                @Override
                public void onGlobalLayout() {
                    // The listener acts on its first call and then removes itself, so the scroll
                    // runs at most once per registration.
                    if (!preference.getBoolean(filePath)) {
                        stickercategoryrecycleview.smoothScrollToPosition(stickercategory.length - 1);
                        preference.setBoolean(filePath, true);
                    }
                    stickercategoryrecycleview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });


            stickercategoryrecycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (horizontalLayoutManagaer.findLastVisibleItemPosition() == horizontalLayoutManagaer.getItemCount() - 1) {
                        // clearOnScrollListeners removes every scroll listener on this
                        // RecyclerView, not only this one.
                        stickercategoryrecycleview.clearOnScrollListeners();
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                stickercategoryrecycleview.scrollToPosition(0);
                            }
                        };

                        handler.postDelayed(r, 500);
                    }
                }
            });
        }

    }

    /**
     * Adds a sticker at the default position ImageSticker gives it, makes it the selection, tints
     * the sticker-strip button as active, and wires its click and delete handlers. It returns the
     * view so setMyStickerPosition can resize and move it. The click handler reads
     * singleLineAdapter, which tap() creates before calling here.
     */
    public ImageSticker addMySticker(String stickerAddString) {
        final ImageSticker imageSticker2 = new ImageSticker(getApplicationContext(), MainActivity.getbitmapfromsticker(getApplicationContext(), stickerAddString));
        Log.d("qqqqqqqqq", "nn" + stickerAddString.split("/")[1]);


        imageSticker2.setPath(stickerAddString);
        sColor = imageSticker2.getsColor();
        // Same colour-button rule as the Add path: shown for the hairstyle root or the beard
        // folder.
        if (!stickerAddString.split("/")[0].equals(getString(R.string.assets_hairstyle)) && !stickerAddString.split("/")[1].equals(getString(R.string.assets_beard))) {
            stickColor.setVisibility(View.GONE);
        } else {
            stickColor.setVisibility(View.VISIBLE);
        }
        colorDefault();
        stickHair.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));

        backgroundlayout.addView(imageSticker2);
        backgroundlayout.bringToFront();
        imageSticker2.setId(count++);
        setCurrentEdit(imageSticker2);
        backgroundlayout.invalidate();
        backgroundlayout.requestLayout();
        backgroundlayout.postInvalidate();
        imageSticker = imageSticker2;
        stickerlayout.setVisibility(View.GONE);
        imageSticker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableall();
                imageSticker2.visiball();
                bottomRecyclerLayout.setVisibility(View.VISIBLE);

                currentPath = imageSticker2.getPath();
                myStickerPath = currentPath;
                sColor = imageSticker2.getsColor();
                colorRecyclerView.scrollToPosition(colorAdapter.getColorAdapterPosition());
                if (!stickerAddString.split("/")[0].equals(getString(R.string.assets_hairstyle)) && !stickerAddString.split("/")[1].equals(getString(R.string.assets_beard))) {
                    stickColor.setVisibility(View.GONE);
                } else {
                    stickColor.setVisibility(View.VISIBLE);
                }


                imageSticker = imageSticker2;
                recyclerView.scrollToPosition(singleLineAdapter.getHairstyleAdapterPosition());
                singleLineAdapter.notifyDataSetChanged();
                colorAdapter.notifyDataSetChanged();
                if (opacitySeekbarLayout.getVisibility() == View.VISIBLE) {
                    SeekOpacity(imageSticker2);

                }

            }
        });
        stickerOperations(imageSticker2);
        return imageSticker2;
    }

    /**
     * Set by tap(): true when the photo's size differs from the stored one, so faces must be
     * detected again.
     */
    boolean runFaceDetection;

    /**
     * Reuses the stored faces. A non-empty array places a sticker per face; an empty one shows the
     * "nf" message and adds a single plain sticker.
     */
    private void addStickersDirectly(String stickerPath) {

        if (Const.facesArray != null && Const.facesArray.size() > 0) {
            stickerPostFunction(stickerPath);
        } else {
            Toast.makeText(getApplicationContext(), R.string.nf, Toast.LENGTH_SHORT).show();
            addMySticker(stickerPath);
        }

    }

    /**
     * Detects faces in the loaded bitmap off the main thread; the detector and frame are built on
     * the main thread beforehand, and the detector is released afterwards. Found faces are cloned
     * into Const.facesArray and get stickers. No faces, or a detector that is not operational,
     * stores null, shows the "nf" message and adds a single plain sticker, and that null makes the
     * next pick detect again.
     */
    private void runFaceDetectionAsync(String stickerPath) {
        new AsyncTask<Void, Void, SparseArray<Face>>() {
            FaceDetector faceDetector;
            Frame frame;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                faceDetector = new
                        FaceDetector.Builder(StickerOperationActivity.this)
                        .setTrackingEnabled(false)
                        .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                        .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                        .build();
                // The frame wraps the full-resolution bitmap, so face positions and sizes come
                // back in bitmap pixels.
                frame = new Frame.Builder().setBitmap(bitmap).build();
                spotsDialog.setMessage(getString(R.string.df));
                spotsDialog.show();

            }

            @Override
            protected SparseArray<Face> doInBackground(Void... voids) {

                if (frame != null && faceDetector.isOperational()) {
                    return faceDetector.detect(frame);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SparseArray<Face> faces) {
                super.onPostExecute(faces);
                spotsDialog.dismiss();
                faceDetector.release();
                disableall();
                if (faces != null && faces.size() > 0) {
                    // A clone is stored so the shared array is separate from the detector's result
                    // object.
                    Const.facesArray = faces.clone();
                    stickerPostFunction(stickerPath);
                } else {
                    Const.facesArray = null;
                    Toast.makeText(StickerOperationActivity.this, R.string.nf, Toast.LENGTH_SHORT).show();
                    addMySticker(stickerPath);
                }

            }
        }.execute();
    }

    /**
     * Decodes the photo again to build a canvas of its pixel size. setMyStickerPosition reads only
     * the canvas's width and height, using them as the divisor that converts face coordinates from
     * photo pixels to backgroundlayout pixels. One sticker is placed per face, in Const.facesArray
     * order.
     */
    public void stickerPostFunction(String stickerPath) {
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceImagePath);
        Bitmap.Config bitmapConfig = sourceBitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // decoded bitmaps are immutable,
        // so the canvas works on a mutable copy
        Canvas canvas = new Canvas(sourceBitmap.copy(bitmapConfig, true));
        for (int i = 0; i < Const.facesArray.size(); i++) {
            Face mFace = Const.facesArray.valueAt(i);
            setMyStickerPosition(mFace, stickerPath, canvas);
        }

    }

    /**
     * Adds a sticker through addMySticker and, for the add-on type, sizes and places it from the
     * face box. The layout width is two thirds of the face width and the height keeps the bitmap's
     * aspect; size and position are scaled by the ratio of backgroundlayout to photo. Hairstyle
     * stickers skip the branch and stay at the default position.
     */
    private void setMyStickerPosition(Face face, String stickerPath, Canvas canvas) {


        disableall();
        final ImageSticker imageStick = addMySticker(stickerPath);
        Bitmap stickerBitmap = MainActivity.getbitmapfromsticker(getApplicationContext(), stickerPath);
        // Half the face width and height in photo pixels. Face returns floats, so nothing is
        // truncated here.
        float mFaceWidth = face.getWidth() / 2;
        float mFaceHeight = face.getHeight() / 2;
        float mLeftPos = face.getPosition().x;
        float mTopPos = face.getPosition().y;

        if (stickerType == Const.STICKER_TYPE_ADDON) {
            if (stickerPath.split("/")[1].equals(getString(R.string.assets_beard))) {
                // For a face 300 wide and 360 high at (100, 200) and a 400 x 200 sticker bitmap,
                // this gives width 200 and height 2 * 100 * 200 / 400 = 100. With a 1020 x 1360
                // frame over a 3000 x 4000 photo, the view becomes 68 x 34, its top (200 + 180 * 9
                // / 8) * 1360 / 4000 = 136, and its left (100 + 50) * 1020 / 3000 = 51.
                imageStick.layoutParams.width = (int) (2 * face.getWidth() / 3f);
                imageStick.layoutParams.height = (int) (2 * (face.getWidth() / 3f) * stickerBitmap.getHeight()) / stickerBitmap.getWidth();
                imageStick.layGroup.setLayoutParams(imageStick.layoutParams);

                int mHeight = imageStick.layoutParams.height;
                int mWidth = imageStick.layoutParams.width;

                int imageStickerWidth = backgroundlayout.getWidth() * mWidth / canvas.getWidth();
                int imageStickerHeight = backgroundlayout.getHeight() * mHeight / canvas.getHeight();

                // The top lands 9/8 of half the face height below the face's top, which is 9/16 of
                // the way down the face box.
                int stickerPositionTop = (int) ((mTopPos + mFaceHeight * 9f / 8f) * backgroundlayout.getHeight() / canvas.getHeight());

                // The left edge sits a sixth of the face width inside the face, 50 for a face 300
                // wide. That centres a sticker two thirds as wide: 50 + 100 = 150, half of 300.
                int stickerPositionLeft = (int) ((mLeftPos + (mFaceWidth / 3)) * backgroundlayout.getWidth() / canvas.getWidth());

                imageStick.changeStickerBitmap(stickerBitmap);
                // setPosition takes top and left before height and width.
                imageStick.setPosition(stickerPositionTop, stickerPositionLeft, imageStickerHeight, imageStickerWidth);
            } else {
                if (stickerPath.split("/")[1].equals(getString(R.string.assets_goggles))) {
                    imageStick.layoutParams.width = (int) (2 * face.getWidth() / 3f);
                    imageStick.layoutParams.height = (int) (2 * (face.getWidth() / 3f) * stickerBitmap.getHeight()) / stickerBitmap.getWidth();
                    imageStick.layGroup.setLayoutParams(imageStick.layoutParams);
                    // Goggles sit a quarter of the face height below its top, for example 90 below
                    // for a face 360 high.
                    int stickerPositionTop = (int) ((mTopPos + (mFaceHeight / 2)) * backgroundlayout.getHeight() / canvas.getHeight());
                    int stickerPositionLeft = (int) ((mLeftPos + (mFaceWidth / 3)) * backgroundlayout.getWidth() / canvas.getWidth());
                    int imageStickerWidth = backgroundlayout.getWidth() * imageStick.layoutParams.width / canvas.getWidth();
                    int imageStickerHeight = backgroundlayout.getHeight() * imageStick.layoutParams.height / canvas.getHeight();
                    imageStick.changeStickerBitmap(stickerBitmap);
                    imageStick.setPosition(stickerPositionTop, stickerPositionLeft, imageStickerHeight, imageStickerWidth);

                }
                if (stickerPath.split("/")[1].equals(getString(R.string.assets_tie))) {
                    imageStick.layoutParams.width = (int) (2 * face.getWidth() / 3f);
                    imageStick.layoutParams.height = (int) (2 * (face.getWidth() / 3f) * stickerBitmap.getHeight()) / stickerBitmap.getWidth();
                    imageStick.layGroup.setLayoutParams(imageStick.layoutParams);
                    // The top sits a sixth of the face height below the face's bottom edge, e.g.
                    // 240 + 40 = 280 below the face's top for a face 240 high.
                    int stickerPositionTop = (int) ((mTopPos + face.getHeight() + (mFaceHeight / 3)) * backgroundlayout.getHeight() / canvas.getHeight());
                    int stickerPositionLeft = (int) ((mLeftPos + (mFaceWidth / 3)) * backgroundlayout.getWidth() / canvas.getWidth());
                    int imageStickerWidth = backgroundlayout.getWidth() * imageStick.layoutParams.width / canvas.getWidth();
                    int imageStickerHeight = backgroundlayout.getHeight() * imageStick.layoutParams.height / canvas.getHeight();
                    imageStick.changeStickerBitmap(stickerBitmap);
                    imageStick.setPosition(stickerPositionTop, stickerPositionLeft, imageStickerHeight, imageStickerWidth);

                }
                if (stickerPath.split("/")[1].equals(getString(R.string.assets_neon))) {
                    imageStick.layoutParams.width = (int) (2 * face.getWidth() / 3f);
                    imageStick.layoutParams.height = (int) (2 * (face.getWidth() / 3f) * stickerBitmap.getHeight()) / stickerBitmap.getWidth();
                    imageStick.layGroup.setLayoutParams(imageStick.layoutParams);

                    int stickerPositionTop = (int) (face.getHeight() + (mFaceHeight / 3));
                    int stickerPositionLeft = (int) ((mLeftPos + (mFaceWidth / 3)) * backgroundlayout.getWidth() / canvas.getWidth());
                    int imageStickerWidth = backgroundlayout.getWidth() * imageStick.layoutParams.width / canvas.getWidth();
                    int imageStickerHeight = backgroundlayout.getHeight() * imageStick.layoutParams.height / canvas.getHeight();
                    imageStick.changeStickerBitmap(stickerBitmap);
                    imageStick.setPosition(stickerPositionTop, stickerPositionLeft, imageStickerHeight, imageStickerWidth);

                }
                if (stickerPath.split("/")[1].equals(getString(R.string.assets_funnyhair))) {
                    imageStick.layoutParams.width = (int) (2 * face.getWidth() / 3f);
                    imageStick.layoutParams.height = (int) (2 * (face.getWidth() / 3f) * stickerBitmap.getHeight()) / stickerBitmap.getWidth();
                    imageStick.layGroup.setLayoutParams(imageStick.layoutParams);

                    int stickerPositionTop = (int) (face.getHeight() + (mFaceHeight / 3));
                    int stickerPositionLeft = (int) ((mLeftPos + (mFaceWidth / 3)) * backgroundlayout.getWidth() / canvas.getWidth());
                    int imageStickerWidth = backgroundlayout.getWidth() * imageStick.layoutParams.width / canvas.getWidth();
                    int imageStickerHeight = backgroundlayout.getHeight() * imageStick.layoutParams.height / canvas.getHeight();
                    imageStick.changeStickerBitmap(stickerBitmap);
                    imageStick.setPosition(stickerPositionTop, stickerPositionLeft, imageStickerHeight, imageStickerWidth);

                }
            }
        }
    }

    /**
     * The shared AdManager banner is paused before the activity pauses, resumed after it resumes,
     * and destroyed in onDestroy.
     */
    @Override
    public void onPause() {

        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Most recently created sticker, recorded through setCurrentEdit on each add.
     */
    public ImageSticker mCurrentView;

    public void setCurrentEdit(ImageSticker imageView) {
        mCurrentView = imageView;
    }
}
