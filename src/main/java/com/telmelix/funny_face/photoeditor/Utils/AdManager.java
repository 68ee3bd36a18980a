/*
 * Starts the Mobile Ads SDK, builds adaptive banners that appear in a host card only after they
 * load, and keeps one interstitial in a static field. loadInterAd must run, and its load must
 * finish, before ShowInterstitial has anything to show. Each show uses the ad up, so another load
 * is needed for the next show. All banner and interstitial state is static, so every screen and
 * every AdManager instance shares it.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.card.MaterialCardView;

/**
 * Banners and the interstitial of the screens. The banner of the screen on show is the static
 * adView, which the screens pause, resume and destroy.
 */
public class AdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Points to the most recently created banner, set before it loads, so an earlier banner can no
     * longer be reached through it once another screen calls loadBanner.
     */
    public static AdView adView;
    private static InterstitialAd interstitialAd;

    public static void initAds(Activity activity) {
        MobileAds.initialize(activity, status -> {
        });
    }

    public static void AdmobBanner(Activity activity, MaterialCardView card) {
        loadBanner(activity, card);
    }

    public static void AdmobBannerBottom(Activity activity, MaterialCardView card) {
        loadBanner(activity, card);
    }

    /**
     * Loads an adaptive banner as wide as the screen and shows it in the card once it has loaded.
     */
    private static void loadBanner(Activity activity, final MaterialCardView card) {
        final AdView banner = new AdView(activity);
        adView = banner;
        banner.setAdUnitId(AD_UNIT_ID);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Ad sizes are in dp: a 1080 px wide screen at density 2.625 gives 411 dp, with the cast
        // dropping the fraction.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        banner.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The card is cleared first so a reload never stacks two banners; until this runs,
                // the card keeps whatever visibility it had.
                card.removeAllViews();
                card.addView(banner);
                card.setVisibility(View.VISIBLE);
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }

    public static void loadInterAd(Activity activity) {
        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load also drops any earlier ad, so ShowInterstitial then does nothing.
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded interstitial, if there is one, once.
     */
    public void ShowInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // Cleared right after show so the same ad is never shown twice.
            interstitialAd = null;
        }
    }
}
