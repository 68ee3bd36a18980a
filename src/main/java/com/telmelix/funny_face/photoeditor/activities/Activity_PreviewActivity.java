package com.telmelix.funny_face.photoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telmelix.funny_face.photoeditor.R;
import com.telmelix.funny_face.photoeditor.Utils.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Activity_PreviewActivity extends Activity {
    /**
     * Bundle key for the pager index, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String state_position = "STATE_POSITION";
    private static String[] image_format = {"jpg", "png"};
    public static ArrayList<String> image_pathuri = new ArrayList<>();
    ImageView back_click;
    ImageView delete_click;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private String photolocation;
    ViewPager pager;
    ImageView share_click;

    /**
     * Builds one page per list entry. The page view itself is the key object returned from
     * instantiateItem, which is why isViewFromObject compares the view with equals.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images;
        private LayoutInflater inflater;

        /**
         * The adapter keeps no state; the activity saves the visible index itself.
         */
        public Parcelable saveState() {
            return null;
        }

        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        ImagePagerAdapter(ArrayList<String> arrayList) {
            this.images = arrayList;
            this.inflater = Activity_PreviewActivity.this.getLayoutInflater();
        }

        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // The object is the page view returned by instantiateItem, so removing it undoes the
            // addView there.
            viewGroup.removeView((View) obj);
        }

        public int getCount() {
            // Reads the live list size, so a removal from image_pathuri is picked up after
            // notifyDataSetChanged.
            return this.images.size();
        }

        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View page = this.inflater.inflate(R.layout.itemview_pager, viewGroup, false);
            assert page != null;
            final ImageView imageView = page.findViewById(R.id.image);
            final ProgressBar progressBar = page.findViewById(R.id.loading);
            // The shared loader is given a default configuration before each display call.
            Activity_PreviewActivity.this.imageLoader.init(ImageLoaderConfiguration.createDefault(Activity_PreviewActivity.this));
            Activity_PreviewActivity.this.imageLoader.displayImage(this.images.get(i), imageView, Activity_PreviewActivity.this.options, new SimpleImageLoadingListener() {
                public void onLoadingStarted(String str, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                public void onLoadingFailed(String str, View view, FailReason failReason) {
                    String message;
                    // The message is chosen by the failure type's position within its enum, 0 to
                    // 4. Any other position leaves message null.
                    int ordinal = failReason.getType().ordinal();
                    if (ordinal == 0) {
                        message = "Input/Output error";
                    } else if (ordinal == 1) {
                        message = "Image can't be decoded";
                    } else if (ordinal == 2) {
                        message = "Downloads are denied";
                    } else if (ordinal == 3) {
                        message = "Out Of Memory error";
                    } else if (ordinal != 4) {
                        message = null;
                    } else {
                        message = "Unknown error";
                    }
                    // The progress bar is hidden on failure as well as on success, and the image
                    // view falls back to the showImageOnFail drawable set in options.
                    Toast.makeText(Activity_PreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            viewGroup.addView(page, 0);
            return page;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view.equals(obj);
        }

        // Pages are rebuilt after notifyDataSetChanged.
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.previewactivtiy);
        AdManager.initAds(this);
        AdManager.AdmobBannerBottom(this, (MaterialCardView) findViewById(R.id.banner));
        new AdManager().ShowInterstitial(this);

        InAppReview();
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/"
                    + getResources().getString(R.string.app_name);
            this.photolocation = "" + path;
            getphotos(this.photolocation);
            // getExtras returns null when the starting intent carries no extras. The resulting
            // exception reaches the outer catch, which shows an "Error" toast.
            int position = getIntent().getExtras().getInt("position");
            // After the activity is recreated, the saved pager index replaces the one from the
            // intent.
            if (bundle != null) {
                position = bundle.getInt(state_position);
            }
            // RGB_565 uses 2 bytes per pixel instead of 4, so a 1080 x 1920 image decodes to about
            // 4 MB instead of about 8 MB. EXIF orientation is applied, the old image is cleared
            // while the next one loads, and each image fades in over 300 ms.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.object)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            this.pager = findViewById(R.id.pager);
            this.back_click = findViewById(R.id.iv_back);
            this.delete_click = findViewById(R.id.iv_delete);
            this.share_click = findViewById(R.id.iv_share);
            this.pager.setAdapter(new ImagePagerAdapter(image_pathuri));
            // ViewPager clamps an index past the end to the last page.
            this.pager.setCurrentItem(position);
            this.back_click.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Activity_PreviewActivity.this.onBackPressed();
                }
            });
            this.delete_click.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The pager index doubles as the list index, since the adapter reads
                        // image_pathuri directly.
                        delete(pager.getCurrentItem(), Activity_PreviewActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.share_click.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        share(pager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
            myToast("Error");
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // pager is null when onCreate threw before finding it, and nothing is saved then.
        if (this.pager != null) {
            bundle.putInt(state_position, this.pager.getCurrentItem());
        }
    }

    /**
     * Clears and refills the static list in place: it keeps JPG and PNG files, sorts them oldest
     * first by modification time, then reverses them. A missing folder makes listFiles return
     * null, and the exception is caught with the list left empty.
     */
    private void getphotos(String folder) {
        if (!image_pathuri.isEmpty()) {
            image_pathuri.clear();
        }
        try {
            ArrayList<File> files = new ArrayList<>();
            for (File file : new File(folder).listFiles()) {
                if (isImageFile(file.getPath())) {
                    files.add(file);
                }
            }
            Collections.sort(files, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return Long.compare(file.lastModified(), file2.lastModified());
                }
            });
            for (int i = 0; i < files.size(); i++) {
                image_pathuri.add("file://" + files.get(i).getPath());
            }
            // For example, modification times 100, 300 and 200 sort to 100, 200, 300 and come out
            // of the reversal as 300, 200, 100.
            image_pathuri = reverse(image_pathuri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> reverse(ArrayList<String> arrayList) {
        // n elements take n - 1 moves, each taking the current last element and inserting it at
        // slot i. The same list object is returned.
        int size = arrayList.size() - 1;
        for (int i = 0; i < size; i++) {
            arrayList.add(i, arrayList.remove(size));
        }
        return arrayList;
    }

    /**
     * Lowercases the whole path first, so "A.JPG" and "a.jpg" both match.
     */
    private static boolean isImageFile(String path) {
        for (String format : image_format) {
            if (path.toLowerCase().endsWith(format)) {
                return true;
            }
        }
        return false;
    }

    private void myToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void delete(final int position, final Context context) {
        // The confirmation dialog carries its own inline adaptive banner, 320 dp wide, as its
        // custom view.
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this,
                320);
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        adView.loadAd(new AdRequest.Builder().build());
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this)
                .setMessage("Do you want to delete the image?");
        materialAlertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                .setView(adView)
                .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                    try {
                        // The position was captured when the dialog opened. The file is deleted
                        // before the list entry is removed, and finish() does not stop the lines
                        // after it.
                        new File(Activity_PreviewActivity.this.nofile(image_pathuri.get(position))).delete();
                        image_pathuri.remove(position);
                        finish();
                        // notify() has to be called while holding the pager's monitor, or it
                        // throws IllegalMonitorStateException.
                        synchronized (pager) {
                            pager.notify();
                        }
                        pager.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public String nofile(String uri) {
        return uri.substring(7);
    }

    public void share(int position) {
        try {
            // The authority has to match a FileProvider declared in the app manifest, and the file
            // has to lie under one of its configured paths. Otherwise getUriForFile throws
            // IllegalArgumentException, which the catch below absorbs.
            Uri uriForFile = FileProvider.getUriForFile(this, "com.telmelix.funny_face.photoeditor.provider", new File(nofile(image_pathuri.get(position))));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.setType("image/*");
            // createChooser always shows the app picker instead of sending straight to a
            // remembered default app.
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        if (AdManager.adView != null) {
            AdManager.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (AdManager.adView != null) {
            AdManager.adView.resume();
        }
    }

    public void onDestroy() {
        if (AdManager.adView != null) {
            AdManager.adView.destroy();
        }
        super.onDestroy();
    }

    private void InAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // As on the gallery screen, the review sheet is launched only after a successful request,
        // and the flow's result is ignored.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(Activity_PreviewActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });
            }
        });
    }
}
