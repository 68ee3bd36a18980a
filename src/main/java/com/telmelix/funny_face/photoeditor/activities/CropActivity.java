/*
 * Loads the image whose file path arrives in the "imagePath" extra into a crop view and lets the
 * user switch among seven crop modes, with the matching button tinted by setSelection after every
 * click. Pressing apply runs CropImageNow, which crops, scales and writes the result as a PNG on a
 * background task, using saveImageToInternalStorage to store it in the app's private "Images"
 * directory. When the write returns, the file path goes back to the caller under "myResult" with
 * RESULT_OK and the activity finishes with a slide-out exit. The lifecycle overrides pause, resume
 * and destroy the shared AdManager.adView when it is not null.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.isseiaoki.simplecropview.CropImageView;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;
import com.telmelix.funny_face.photoeditor.Utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Seven crop-mode buttons recoloured by setSelection, plus the apply button that starts
     * CropImageNow.
     */
    ImageView rel_fit, rel_free, rel_1_1, rel_3_4, rel_4_3, rel_9_16, rel_16_9, crop_apply;
    RelativeLayout crop_rel;
    ProgressBar progressBar;
    RelativeLayout progress_rel;
    /**
     * Holds the decoded bitmap; CropImageNow reads its cropped output from a background thread.
     */
    public CropImageView mCropView;
    Bundle bundle;
    String imagePath;
    /**
     * Set in the background step of CropImageNow and read in its onPostExecute, which runs only
     * after that step has returned.
     */
    String croppedImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_fragment);


        // Ads are initialised before the banner card is filled; the pause, resume and destroy
        // overrides below act on AdManager.adView only when it is not null.
        AdManager.initAds(this);
        MaterialCardView adMob = findViewById(R.id.banner);
        AdManager.AdmobBanner(this, adMob);

        progressBar = findViewById(R.id.progresbar);
        progress_rel = findViewById(R.id.progressrel);

        rel_fit = findViewById(R.id.btn_fit_img);
        rel_free = findViewById(R.id.btn_free);
        rel_1_1 = findViewById(R.id.btn_1_1);
        rel_3_4 = findViewById(R.id.btn_3_4);
        rel_4_3 = findViewById(R.id.btn_4_3);
        rel_9_16 = findViewById(R.id.btn_9_16);
        rel_16_9 = findViewById(R.id.btn_16_9);
        crop_apply = findViewById(R.id.crop_apply);
        crop_rel = findViewById(R.id.crop_rel);
        mCropView = findViewById(R.id.cropImageView);

        rel_fit.setOnClickListener(this);
        rel_free.setOnClickListener(this);
        rel_1_1.setOnClickListener(this);
        rel_3_4.setOnClickListener(this);
        rel_4_3.setOnClickListener(this);
        rel_9_16.setOnClickListener(this);
        rel_16_9.setOnClickListener(this);
        crop_apply.setOnClickListener(this);


        // FIT_IMAGE is the starting mode, matching the button highlighted by the setSelection call
        // at the end of onCreate.
        mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        imagePath = null;
        // Without extras no bitmap is set and imagePath stays null; with an unreadable path
        // BitmapFactory.decodeFile returns null and that null is what the view receives.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            Bitmap img = BitmapFactory.decodeFile(imagePath);
            mCropView.setImageBitmap(img);
        }

        setSelection(R.id.btn_fit_img);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            // Apply leaves the crop mode as it is; it only starts the background crop and save.
            case R.id.crop_apply:

                CropImageNow();

                break;


            case R.id.btn_fit_img:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.btn_free:
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.btn_1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.btn_4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.btn_3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.btn_9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.btn_16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

        }
        // Runs for every click, including apply: crop_apply matches no case in setSelection, so
        // all seven buttons go back to colorPrimary while the crop runs.
        setSelection(v.getId());

    }

    /**
     * Writes the bitmap into the private "Images" directory, which getDir creates if absent, named
     * "snap_crop" plus the current milliseconds plus Const.fileExt; at 42 ms the name starts
     * "snap_crop42". Two calls in the same millisecond share a name and the second file replaces
     * the first. An IOException is only printed, and the path is returned whether or not the write
     * succeeded.
     */
    public static Uri saveImageToInternalStorage(Context context, Bitmap bitmap) {
        // Create imageDir
        String date = "crop" + System.currentTimeMillis();
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir("Images", Context.MODE_PRIVATE);
        File localfile = new File(directory, "snap_" + date + Const.fileExt);

        try {
            FileOutputStream fout = new FileOutputStream(localfile);
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uri.parse on a bare absolute path yields a scheme-less Uri whose toString gives the same
        // path back, which is the string CropImageNow returns to the caller.
        return Uri.parse(localfile.getAbsolutePath());
    }

    /**
     * Resets all seven ratio buttons to colorPrimary, then tints only the one whose id equals id
     * with colorAccent. Any other id leaves no button highlighted.
     */
    public void setSelection(int id) {
        rel_fit.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_free.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_1_1.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_3_4.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_4_3.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_9_16.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        rel_16_9.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        switch (id) {


            case R.id.btn_fit_img:
                rel_fit.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_free:
                rel_free.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_1_1:
                rel_1_1.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_4_3:
                rel_4_3.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_3_4:
                rel_3_4.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_9_16:
                rel_9_16.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case R.id.btn_16_9:
                rel_16_9.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                break;

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; the closing screen uses slide_out, the same exit used after a crop.
        overridePendingTransition(0, R.anim.slide_out);
    }


    /**
     * Crops and saves off the UI thread, then hands the saved path back and finishes. A loading
     * dialog covers the screen from before the background step until onPostExecute hides it.
     */
    private void CropImageNow() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CDialog.showLoading(CropActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The crop taken from the view is passed through ImageUtils' getScaledBitmap
                // before it is saved, so the stored image is the scaled one.
                Bitmap cropped = ImageUtils.getInstant(getApplicationContext()).getScaledBitmap(mCropView.getCroppedBitmap());
                croppedImagePath = saveImageToInternalStorage(getApplicationContext(), cropped).toString();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    CDialog.hideLoading();
                    Intent returnIntent = new Intent();
                    // The caller receives the path under the key "myResult"; setResult has to come
                    // before finish for the result to be delivered.
                    returnIntent.putExtra("myResult", croppedImagePath);
                    setResult(RESULT_OK, returnIntent);
                    Log.d("V1_Original : ", " : " + croppedImagePath);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Applied after finish so the closing screen slides out.
                overridePendingTransition(0, R.anim.slide_out);
            }
        }.execute();
    }
    @Override
    public void onPause() {
        // The shared banner is paused before super.onPause, while onResume resumes it only after
        // super.onResume.
        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }
}
