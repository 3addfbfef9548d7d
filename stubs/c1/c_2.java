// Stand-in for the ads SDK's rewarded ad (not the real SDK): b(..) loads, succeeding at once; c(..) sets
// the display callback; d(..) shows nothing, reports the reward to the listener, then shown and dismissed.
package c1;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import K0.o_2;
import adcore.AdDisplayCallback;

public class c_2 {
    private AdDisplayCallback displayCallback;

    private c_2() {
    }

    public static void b(Context context, String adUnitId, AdRequest request, d_2 callback) {
        callback.b(new c_2());
    }

    public void c(AdDisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void d(Activity activity, o_2 rewardListener) {
        rewardListener.a(new b_2());
        if (displayCallback != null) {
            displayCallback.onShown();
            displayCallback.onDismissed();
        }
    }
}
