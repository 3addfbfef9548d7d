// Stand-in for the ads SDK's full-screen (interstitial / app-open) ad (not the real SDK): every load
// succeeds at once; showing displays nothing and reports shown, then dismissed.
package fullscreen;

import android.app.Activity;
import android.content.Context;

import adcore.AdDisplayCallback;
import adcore.AdRequestParams;

public class FullScreenAd {
    private AdDisplayCallback displayCallback;

    private FullScreenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequestParams request, FullScreenAdLoadCallback callback) {
        callback.onLoaded(new FullScreenAd());
    }

    public void setDisplayCallback(AdDisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void show(Activity activity) {
        if (displayCallback != null) {
            displayCallback.onShown();
            displayCallback.onDismissed();
        }
    }
}
