// Stand-in for the ads SDK's banner size (not the real SDK): the stand-in banner shows nothing,
// so the size carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }
}
