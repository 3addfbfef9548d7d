package com.bratetia.colorsplash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import adcore.AdDisplayCallback;
import adcore.AdFailure;
import adcore.AdLoadFailure;
import adcore.AdRequestParams;
import fullscreen.FullScreenAd;
import fullscreen.FullScreenAdLoadCallback;

/**
 * Holds the app-open ad: SplashActivity loads it at start and shows it when its timer ends.
 */
public class MyApplicationNew extends Application {

    private FullScreenAd appOpenAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public void loadAd(Context context) {
        FullScreenAd.load(context, context.getString(R.string.app_open_ad_unit_id),
                new AdRequestParams.Builder().build(), new FullScreenAdLoadCallback() {
                    @Override
                    public void onLoadFailed(AdLoadFailure adError) {
                        appOpenAd = null;
                    }

                    @Override
                    public void onLoaded(Object ad) {
                        appOpenAd = (FullScreenAd) ad;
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
        appOpenAd.setDisplayCallback(new AdDisplayCallback() {
            @Override
            public void onDismissed() {
                listener.onShowAdComplete();
            }

            @Override
            public void onShowFailed(AdFailure adError) {
                listener.onShowAdComplete();
            }

            @Override
            public void onShown() {
                // An ad is shown only once.
                appOpenAd = null;
            }
        });
        appOpenAd.show(activity);
    }
}
