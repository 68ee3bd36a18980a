/*
 * Shows the image from the "imagePath" extra and reprocesses it through the AmniXSkinSmooth
 * singleton each time the user releases the smoothing or whiteness seek bar. Both bars only store
 * their mapped values while dragging; the release calls ApplySmoothning with both current values,
 * which leaves its output in processedBitmap and on screen. Holding the showoriginal view shows
 * the decoded original until the finger lifts. Done writes processedBitmap as a PNG into the
 * private "Images" directory on a background task and returns its path under "myResult" with
 * RESULT_OK, or just finishes when nothing has been processed.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.CDialog;
import com.telmelix.funny_face.photoeditor.Utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SkinSmoothningActivity extends AppCompatActivity {

    /**
     * baseBitmap is decoded again for every apply; processedBitmap stays null until an apply
     * yields a result, and its null state decides what done and the end of a showoriginal press
     * do.
     */
    Bitmap baseBitmap, processedBitmap;
    String imagePath;
    ImageView imageView;
    /**
     * One shared processor; every pass below runs storeBitmap, initSdk, the effect,
     * getBitmapAndFree and unInitSdk in that order.
     */
    public final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();
    /**
     * Equals seek bar progress times 8, so progress 5 gives a smoothing level of 40; the starting
     * 0 puts the bar at 0.
     */
    int smoothingValue = 0;
    /**
     * Equals seek bar progress divided by 5, so with the maximum of 100 it spans 0.0 to 20.0;
     * progress 37 gives 7.4.
     */
    float brightnessValue = 0.0f;
    SeekBar smoothingBar, brightnessBar;
    RelativeLayout done, showoriginal;
    Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_skin_smoothing);

        findViews();
        extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imagePath");
            Log.d("checkandtest", imagePath);
            // decodeFile returns null for a path it cannot read, in which case the view shows
            // nothing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a processed result the save path finishes the activity itself once the
                // write returns; otherwise it finishes at once without setResult, so the caller
                // receives RESULT_CANCELED.
                if (processedBitmap != null) {
                    saveImageToInternalStorage(getApplicationContext(), processedBitmap);
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.slide_out);
                }
            }
        });

        showoriginal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN decodes the original file again on every press; ACTION_UP restores
                // the processed bitmap if one exists. Other actions such as ACTION_CANCEL change
                // nothing, so the original stays shown.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                        break;
                    case MotionEvent.ACTION_UP:
                        if (processedBitmap == null) {
                            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                        } else {
                            imageView.setImageBitmap(processedBitmap);
                        }
                        break;
                }
                // Returning true consumes the DOWN event, which keeps the matching UP event coming
                // to this listener.
                return true;
            }
        });

        smoothingBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        smoothingBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        brightnessBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        brightnessBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        // Inverse of the listener mapping: 0 / 8 gives progress 0.
        smoothingBar.setProgress(smoothingValue / 8);
        smoothingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only stores the value; processing waits for onStopTrackingTouch, so a drag costs
                // one apply per release, not one per step.
                smoothingValue = progress * 8;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both current values are passed, so each release applies the latest smoothing and
                // whiteness together.
                ApplySmoothning(smoothingValue, brightnessValue);
            }
        });

        // Inverse of the progress / 5 mapping; the starting 0.0 gives progress 0.
        brightnessBar.setProgress((int) (brightnessValue * 5));
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast keeps fractions: progress 3 gives 0.6, where integer division
                // would give 0.
                brightnessValue = (float) progress / 5;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ApplySmoothning(smoothingValue, brightnessValue);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * Must run after setContentView and before any listener or bar is set up, since onCreate uses
     * every field it assigns. The hold-to-compare view is the one with id donee.
     */
    private void findViews() {
        imageView = findViewById(R.id.imageView);
        smoothingBar = findViewById(R.id.smoothingBar);
        brightnessBar = findViewById(R.id.brightnessBar);
        done = findViewById(R.id.done);
        showoriginal = findViewById(R.id.donee);
    }

    /**
     * Names the file "snap_smooth" plus the current milliseconds plus Const.fileExt inside the
     * private "Images" directory, which getDir creates if absent. The write runs on a background
     * task and onPostExecute sets the result and finishes; the path is returned at once, before
     * that write has run.
     */
    public String saveImageToInternalStorage(Context context, Bitmap bitmap) {
        // Create imageDir
        String date = "smooth" + System.currentTimeMillis();
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir("Images", Context.MODE_PRIVATE);
        File localfile = new File(directory, "snap_" + date + Const.fileExt);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    FileOutputStream fout = new FileOutputStream(localfile);
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    Log.d("V1_Original : ", " : " + localfile.getAbsolutePath());

                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CDialog.hideLoading();
                Intent returnIntent = new Intent();
                // The caller receives the saved path under "myResult" together with RESULT_OK.
                returnIntent.putExtra("myResult", localfile.getAbsolutePath());
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(0, R.anim.slide_out);
            }
        }.execute();
        return localfile.getAbsolutePath();
    }

    /**
     * Every apply decodes the original file again, so passes never build on the previous result.
     * The smoothing level runs first, then whiteness runs on its output in a second task. The
     * dialog is hidden only after that second step.
     */
    public void ApplySmoothning(int smoothing, float whiteness) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // AsyncTask.execute runs tasks one at a time on a shared background thread, so a
                // second release queues behind the current pass.
                CDialog.showLoading(SkinSmoothningActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // decodeFile signals an unreadable path by returning null, and that value is
                    // what storeBitmap receives.
                    baseBitmap = BitmapFactory.decodeFile(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                amniXSkinSmooth.storeBitmap(baseBitmap, false);
                amniXSkinSmooth.initSdk();
                amniXSkinSmooth.startSkinSmoothness(smoothing);
                // The smoothing output replaces processedBitmap here on the background thread;
                // onPostExecute reads it only after this returns.
                processedBitmap = amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null smoothing result ends the apply with a toast, leaving the image view as
                // it was.
                if (processedBitmap != null) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Whiteness is applied to the smoothed bitmap, not to the original,
                            // and its output overwrites processedBitmap.
                            amniXSkinSmooth.storeBitmap(processedBitmap, false);
                            amniXSkinSmooth.initSdk();
                            amniXSkinSmooth.startSkinWhiteness(whiteness);
                            processedBitmap = amniXSkinSmooth.getBitmapAndFree();
                            amniXSkinSmooth.unInitSdk();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The image updates only after both passes, and the dialog stays up
                            // until then.
                            imageView.setImageBitmap(processedBitmap);
                            CDialog.hideLoading();
                        }
                    }.execute();
                } else {
                    CDialog.hideLoading();
                    Toast.makeText(SkinSmoothningActivity.this, "Unable to Process!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


}
