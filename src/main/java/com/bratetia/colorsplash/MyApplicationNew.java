package com.bratetia.colorsplash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad: SplashActivity loads it at start and shows it when its timer ends.
 */
public class MyApplicationNew extends Application {

    /**
     * This is null before a load finishes, after a failed load, and once the ad has been shown.
     */
    private AppOpenAd appOpenAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public void loadAd(Context context) {
        // Loading is asynchronous. A show requested before onAdLoaded finds null and completes at
        // once.
        AppOpenAd.load(context, context.getString(R.string.app_open_ad_unit_id),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        appOpenAd = null;
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * Shows the loaded ad, then tells the listener; without a loaded ad the listener is told at
     * once.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            return;
        }
        // Dismissal and failure to show both tell the listener, so the caller carries on either
        // way.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onShowAdComplete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onShowAdComplete();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An ad is shown only once.
                appOpenAd = null;
            }
        });
        // The listener is not called here. It runs from the callback when the ad closes or fails.
        appOpenAd.show(activity);
    }
}
