/*
 * Shows a splash screen, initializes Mobile Ads and loads one adaptive banner, then opens
 * HomeActivity based on the load outcome. A loaded banner is added to the container and the home
 * screen follows after SPLASH_SCREEN_TIME_OUT ms; a failed load skips the banner and moves on
 * after 1500 ms. Until one of these callbacks fires the splash stays on screen. The banner is
 * paused, resumed and destroyed along with the activity.
 */
package com.telmelix.funny_face.photoeditor.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.telmelix.funny_face.photoeditor.R;

public class Splash extends AppCompatActivity {

    FrameLayout adViewContainer;
    AdView adView;
    /**
     * Delay in milliseconds, used only after a banner has loaded.
     */
    private static final int SPLASH_SCREEN_TIME_OUT = 5000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        adViewContainer = findViewById(R.id.adViewContainer);

        // The completion callback is empty, and LoadBanner runs straight away without waiting for
        // it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        LoadBanner();
    }

    private void LoadBanner() {
        adView = new AdView(Splash.this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdSize adSize;
        // Up to API 30 the banner uses a fixed width of 320 dp; above it, getAdSize measures the
        // width. getAdSize therefore only runs where its own API 30 checks pass, so windowMetrics
        // and bounds are set there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Splash.this,320);
        } else {
            adSize = getAdSize();
        }
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If the activity is already finishing, for instance after a back press
                        // during the delay, HomeActivity is not launched.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(Splash.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1500);


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only a loaded banner is attached to the container.
                adViewContainer.addView(adView);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(Splash.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, SPLASH_SCREEN_TIME_OUT);
            }
        });
    }
    private AdSize getAdSize() {
        WindowMetrics windowMetrics = null;
        Rect bounds = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowMetrics = getWindowManager().getCurrentWindowMetrics();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bounds = windowMetrics.getBounds();
        }

        // Before layout the container width is 0, and the window bounds width is used instead.
        float widthPixels = adViewContainer.getWidth();

        if (widthPixels == 0) {
            widthPixels = bounds.width();
        }

        float density = getResources().getDisplayMetrics().density;
        // Pixels to dp, truncated: 1080 px at density 2.75 gives 392.7, stored as 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Splash.this, adWidth);
    }

    @Override
    public void onPause() {
        // Paused before the superclass call and resumed after it in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }



}
