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
import android.view.KeyEvent;
import android.view.View;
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

/**
 * Grid of the images saved in the app's Pictures folder, newest first. A tap opens the preview at
 * that grid index.
 */
public class Activity_MyPhotosactivity extends Activity {
    private static String[] image_format = {"jpg", "png"};
    /**
     * This static list is handed to the grid adapter. getphotos refills it in place, so the
     * adapter always holds this same object.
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
        showLoading();
        // The loading dialog closes after a fixed 3000 ms, whether or not the photos have loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 3000);
        InAppReview();
        photo_grid = (GridView) findViewById(R.id.gallery);
        info_txt = (TextView) findViewById(R.id.info_txt);
        back_btn = (ImageView) findViewById(R.id.iv_back);
        photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Intent intent = new Intent();
                // The preview builds its own list with the same filter and the same newest-first
                // order, then opens at this index.
                intent.putExtra("position", i);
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
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(NetUtils.policy_link));
                startActivity(intent);
            }
        });

        try {
            StringBuilder sb = new StringBuilder();
            // On Android 11 and later this is the app-specific pictures directory. On older
            // versions it is the shared Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sb.append(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }else {
                sb.append(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append(sb);
            sb2.append("/");
            sb2.append(getResources().getString(R.string.app_name));
            sb2.append("/");
            this.photolocation = sb2.toString();
            // The list must be filled before the adapter is built, because the adapter gets this
            // static list.
            getphotos(this.photolocation);
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, image_pathuri);
            this.grid_adapter = gridViewAdapter;
            this.photo_grid.setAdapter(gridViewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error", 0).show();
        }
    }

    private void getphotos(String str) {
        // The list is cleared first because this runs in onCreate and again in every onResume.
        // Without it, entries would repeat.
        if (!image_pathuri.isEmpty()) {
            image_pathuri.clear();
        }
        try {
            // listFiles returns null when the folder is missing. The loop then throws, the catch
            // below swallows it, and the list stays empty without info_txt being updated.
            File[] listFiles = new File(str).listFiles();
            ArrayList arrayList = new ArrayList();
            for (File file : listFiles) {
                // A file matches when its name ends in "jpg" or "png", in any case.
                if (isitImageFile(file.getPath())) {
                    arrayList.add(file);
                }
            }
            // Sorts oldest first by modification time.
            Collections.sort(arrayList, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return Long.compare(file.lastModified(), file2.lastModified());
                }
            });
            for (int i = 0; i < arrayList.size(); i++) {
                image_pathuri.add("file://" + ((File) arrayList.get(i)).getPath());
            }
            // reverse works in place and returns the same list, so the newest image comes first
            // and the adapter's reference stays valid.
            image_pathuri = reverse(image_pathuri);
            if (image_pathuri.size() > 0) {
                this.info_txt.setVisibility(View.GONE);
            } else {
                // 0 is View.VISIBLE. The empty-folder message shows only when no images were
                // found.
                this.info_txt.setVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isitImageFile(String str) {
        for (String endsWith : image_format) {
            if (str.toLowerCase().endsWith(endsWith)) {
                return true;
            }
        }
        return false;
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KEYCODE_BACK. Back finishes the activity directly. Other keys go to the default
        // handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        finish();
        return true;
    }

    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. So the list is read again here from external
        // storage Pictures/<app_name>, and this path replaces the one chosen in onCreate.
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/"
                + getResources().getString(R.string.app_name);
        this.photolocation = "" + path;
        getphotos(this.photolocation);
        GridViewAdapter gridViewAdapter = this.grid_adapter;
        // The adapter is null if onCreate threw before creating it.
        if (gridViewAdapter != null) {
            gridViewAdapter.notifyDataSetChanged();
        }
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    public ArrayList<String> reverse(ArrayList<String> arrayList) {
        // Moves the last element forward one slot at a time. Example: [a,b,c] becomes [c,a,b] and
        // then [c,b,a]. An empty list gives size -1, so the loop does not run.
        int size = arrayList.size() - 1;
        for (int i = 0; i < size; i++) {
            arrayList.add(i, arrayList.remove(size));
        }
        return arrayList;
    }

    public void showLoading() {
        Dialog dialog2 = new Dialog(this);
        this.dialog = dialog2;
        // 1 is FEATURE_NO_TITLE.
        dialog2.requestWindowFeature(1);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.cartoon_loading_alert_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
        // -1 is MATCH_PARENT, -2 is WRAP_CONTENT, and 17 is Gravity.CENTER.
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.gravity = 17;
        this.dialog.getWindow().setAttributes(layoutParams);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    public void dismissLoading() {
        Dialog dialog2 = this.dialog;
        // The timer can fire after the dialog is already gone, so it is checked before dismissing.
        if (dialog2 != null && dialog2.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void onPause() {
        // AdManager.adView is static and shared, so each activity pauses, resumes and destroys it
        // in step with its own lifecycle.
        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    public void onDestroy() {
        dismissLoading();
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A review flow is requested each time onCreate runs. The result of the launched flow is
     * ignored.
     */
    private void InAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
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
