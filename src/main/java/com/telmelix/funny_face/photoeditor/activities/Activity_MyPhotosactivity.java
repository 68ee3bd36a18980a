/*
 * Lists the app's saved JPG and PNG images in a grid, newest first, and opens the tapped one in
 * Activity_PreviewActivity. onCreate wires the views and shows a loading dialog that a Handler
 * closes after three seconds. It then starts ads and an in-app review request, scans the picture
 * folder through getphotos and binds the static result list to a GridViewAdapter. onResume refills
 * the same list from the external Pictures/app_name folder and notifies the adapter. The banner ad
 * is paused, resumed and destroyed in step with the activity lifecycle.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;
import com.telmelix.funny_face.photoeditor.Utils.NetUtils;
import com.telmelix.funny_face.photoeditor.adapters.GridViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Activity_MyPhotosactivity extends Activity {
    private static String[] image_format = {"jpg", "png"};
    /**
     * getphotos clears and refills this list object in place, and reverse returns the list it was
     * given, so the adapter built from it sees later scans.
     */
    public static ArrayList<String> image_pathuri = new ArrayList<>();
    ImageView back_btn;
    Dialog dialog;
    GridViewAdapter grid_adapter;
    TextView info_txt;
    GridView photo_grid;
    private String photolocation;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.myphotosactivtiy);
        AdManager.initAds(this);
        AdManager.AdmobBanner(this, (MaterialCardView) findViewById(R.id.banner));

        new AdManager().ShowInterstitial(this);
        // The dialog cannot be cancelled by the user. It stays up until the delayed runnable below
        // or onDestroy dismisses it.
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 3000);
        InAppReview();
        photo_grid = findViewById(R.id.gallery);
        info_txt = findViewById(R.id.info_txt);
        back_btn = findViewById(R.id.iv_back);
        photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // Activity_PreviewActivity reads this index under the same "position" key and uses
                // it as the index into its own rebuilt list.
                intent.putExtra("position", position);
                intent.setClass(Activity_MyPhotosactivity.this, Activity_PreviewActivity.class);
                Activity_MyPhotosactivity.this.startActivity(intent);
            }
        });
        getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity_MyPhotosactivity.this.onBackPressed();
            }
        });

        ImageView privacypolicy = findViewById(R.id.privacypolicy);
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(NetUtils.policy_link));
                startActivity(intent);
            }
        });

        try {
            StringBuilder sb = new StringBuilder();
            // On Android 11 and later the app-specific external Pictures directory is used. Older
            // versions use the shared Pictures folder on external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sb.append(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }else {
                sb.append(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
            }
            // The folder is named after the app_name string resource and ends with a slash.
            this.photolocation = sb + "/" + getResources().getString(R.string.app_name) + "/";
            // info_txt has to be looked up first, because getphotos sets its visibility.
            getphotos(this.photolocation);
            this.grid_adapter = new GridViewAdapter(this, image_pathuri);
            this.photo_grid.setAdapter(this.grid_adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void getphotos(String folder) {
        if (!image_pathuri.isEmpty()) {
            image_pathuri.clear();
        }
        try {
            // listFiles returns null when the folder does not exist. The loop then throws a
            // NullPointerException that the catch absorbs, which leaves the list empty and
            // info_txt unchanged.
            File[] listFiles = new File(folder).listFiles();
            ArrayList<File> files = new ArrayList<>();
            for (File file : listFiles) {
                // A file matches when its name ends in "jpg" or "png", in any case.
                if (isitImageFile(file.getPath())) {
                    files.add(file);
                }
            }
            // Sorts by modification time in ascending order, oldest first. The reversal below
            // turns that into newest first.
            Collections.sort(files, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return Long.compare(file.lastModified(), file2.lastModified());
                }
            });
            for (int i = 0; i < files.size(); i++) {
                image_pathuri.add("file://" + files.get(i).getPath());
            }
            image_pathuri = reverse(image_pathuri);
            if (image_pathuri.size() > 0) {
                this.info_txt.setVisibility(View.GONE);
            } else {
                // The empty-folder message shows only when no images were found.
                this.info_txt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isitImageFile(String path) {
        for (String format : image_format) {
            if (path.toLowerCase().endsWith(format)) {
                return true;
            }
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back finishes the activity directly. Other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        finish();
        return true;
    }

    public void onResume() {
        super.onResume();
        // This path is built from the shared external Pictures folder on every Android version.
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/"
                + getResources().getString(R.string.app_name);
        this.photolocation = "" + path;
        getphotos(this.photolocation);
        // The adapter is null only when onCreate threw before creating it.
        if (this.grid_adapter != null) {
            this.grid_adapter.notifyDataSetChanged();
        }
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    public ArrayList<String> reverse(ArrayList<String> arrayList) {
        // Moves the last element forward once per slot. For [a, b, c, d], size is 3 and the list
        // goes [d, a, b, c], then [d, c, a, b], then [d, c, b, a]. An empty or one-element list
        // skips the loop.
        int size = arrayList.size() - 1;
        for (int i = 0; i < size; i++) {
            arrayList.add(i, arrayList.remove(size));
        }
        return arrayList;
    }

    public void showLoading() {
        this.dialog = new Dialog(this);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.cartoon_loading_alert_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps its other settings, while width, height
        // and gravity are overridden below.
        layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        this.dialog.getWindow().setAttributes(layoutParams);
        // A transparent window background removes the default dialog background behind the layout.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    public void dismissLoading() {
        // The isShowing check lets both the delayed runnable and onDestroy call this; whichever
        // runs second does nothing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void onPause() {
        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    public void onDestroy() {
        dismissLoading();
        // adView is a static field on AdManager, and the null check covers the case where no
        // banner view has been stored.
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }

    private void InAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The review sheet is launched only when the request succeeds. A failed request and the
        // outcome of the flow are both ignored.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(Activity_MyPhotosactivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });
            }
        });
    }
}
