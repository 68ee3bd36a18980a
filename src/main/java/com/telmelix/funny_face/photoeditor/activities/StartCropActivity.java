/*
 * Lets the user crop and rotate the picture whose path arrives in the "picture" extra, then saves
 * the crop and hands its path to MainActivity. onCreate loads the image into the crop view and
 * empties the app_Images folder, so only the crop made in this session remains there. Pressing
 * save runs CropImageNow, which crops and writes the file on a background thread through
 * saveImageToInternalStorage. It then opens MainActivity with the new path and finishes this
 * screen. The lifecycle overrides pause, resume and destroy the banner ad view held in AdManager.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.isseiaoki.simplecropview.CropImageView;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;
import com.telmelix.funny_face.photoeditor.Utils.ImageUtils;
import com.telmelix.funny_face.photoeditor.Utils.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StartCropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * croppedImagePath is written by the background crop task and read once that task has
     * finished, when MainActivity is started.
     */
    String picturePath, croppedImagePath;
    Bundle bundle;
    public CropImageView mCropView;
    RelativeLayout exit, rotate, crop_rel, crop_apply;
    ProgressBar progressBar;
    RelativeLayout progress_rel, headerLayout;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_fragment);

        AdManager.initAds(this);
        AdManager.AdmobBanner(StartCropActivity.this,
                (MaterialCardView) findViewById(R.id.banner));

        progressBar = findViewById(R.id.progresbar);
        progress_rel = findViewById(R.id.progressrel);
        headerLayout = findViewById(R.id.headerLayout);
        crop_apply = findViewById(R.id.rel_save);
        rotate = findViewById(R.id.rel_rotate);
        crop_rel = findViewById(R.id.crop_rel);
        mCropView = findViewById(R.id.cropImageView);
        crop_apply.setOnClickListener(this);
        rotate.setOnClickListener(this);

        crop_rel.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(this);
        mCropView.setCropMode(CropImageView.CropMode.FREE);

        // Without a "picture" extra the crop view stays empty and picturePath remains null.
        picturePath = null;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            picturePath=bundle.getString("picture");
            Bitmap bitmap = loadImageFromStorage(picturePath);
            mCropView.setImageBitmap(bitmap);
            // Const.fileExt is appended to the saved crop's file name, so it is set here before
            // any crop can be saved.
            Const.setFileExtension(picturePath);
        }
        // Runs after the source bitmap is loaded, so files from earlier crops in app_Images are
        // cleared before this session saves a new one.
        deleteAllFile();
    }

    private Bitmap loadImageFromStorage(String path) {
        // The actual decoding, and any downscaling, happens in ImageUtils.getCompressedBitmap.
        return ImageUtils.getInstant(getApplicationContext()).getCompressedBitmap(new File(path).getAbsolutePath());
    }

    @Override
    public void onClick (View view) {
        int id = view.getId();
        // The exit button leaves through onBackPressed so the slide-out animation is used; any
        // other id that is not matched below does nothing.
        if (id != R.id.exit) {
            switch (id) {
                case R.id.rel_rotate:
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.rel_save:
                    CropImageNow();
                    break;
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Builds a unique name from the current time in milliseconds, e.g. 12345 gives
     * "snap_crop12345" followed by Const.fileExt. The file goes into the private "Images"
     * directory, which Android stores on disk as app_Images.
     */
    public static Uri saveImageToInternalStorage (Context context, Bitmap bitmapImage) {
        String sTime = System.currentTimeMillis() + "";
        String sName = "crop" + sTime;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "snap_" + sName + Const.fileExt);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // The bitmap is always encoded as PNG, whatever extension Const.fileExt gives the
            // name; PNG is lossless, so the quality value of 100 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Uri.parse of a plain absolute path gives a Uri whose toString() is that same path, which
        // is how the caller gets croppedImagePath back.
        return Uri.parse(mypath.getAbsolutePath());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * The loading dialog appears on the UI thread, then the crop is scaled and saved off the UI
     * thread. Once that finishes, navigation to MainActivity happens on the UI thread.
     */
    private void CropImageNow() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                CDialog.showLoading(StartCropActivity.this);

            }

            @Override
            protected Void doInBackground(Void... unused) {
                // getCroppedBitmap reads the current crop frame and rotation; the result is then
                // resized by ImageUtils.getScaledBitmap before saving.
                Bitmap cropped = ImageUtils.getInstant(getApplicationContext()).getScaledBitmap(mCropView.getCroppedBitmap()); //scale cropped image
                croppedImagePath = saveImageToInternalStorage(getApplicationContext(), cropped).toString();
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                super.onPostExecute(params);
                try {

                    // When online, a second task waits 500 ms before leaving this screen; offline,
                    // it leaves at once. Both paths hide the loading dialog and pass the same
                    // path.
                    if (NetUtils.isOnline(StartCropActivity.this)) {
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog dialog = new ProgressDialog(StartCropActivity.this);
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void params) {
                                super.onPostExecute(params);


                                // This ProgressDialog is dismissed only if it is showing.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                CDialog.hideLoading();
                                Intent intent = new Intent(StartCropActivity.this, MainActivity.class);
                                intent.putExtra("picture", croppedImagePath);
                                startActivity(intent);
                                Log.d("V1_Original : ", " : " + croppedImagePath);
                                finish();

                            }
                        }.execute();
                    } else {
                        CDialog.hideLoading();
                        Intent intent = new Intent(StartCropActivity.this, MainActivity.class);
                        intent.putExtra("picture", croppedImagePath);
                        startActivity(intent);
                        Log.d("V1_Original : ", " : " + croppedImagePath);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs right after the navigation is either started or scheduled, so in the online
                // case the animation is set before the 500 ms delay ends.
                overridePendingTransition(0, R.anim.slide_out);
            }
        }.execute();

    }

    /**
     * Looks in the app's data directory, the parent of getFilesDir, for the app_Images folder
     * created by getDir("Images"). It deletes every entry in that folder. Deleting a subfolder
     * fails unless it is empty.
     */
    private void deleteAllFile () {
        File directory = getApplicationContext().getFilesDir();
        File parent = directory.getParentFile();
        if (parent.isDirectory()) {
            String[] list = parent.list();
            for (String s : list) {
                if (s.equals("app_Images")) {
                    String path = parent.getAbsolutePath();
                    File dir = new File(path + "/app_Images");
                    if (dir.isDirectory()) {
                        String[] children = dir.list();
                        for (String aChildren : children) {
                            new File(dir, aChildren).delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // AdManager.adView is static and shared, so it is null-checked before each use in these
        // lifecycle calls.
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
}
