// Stand-in for the ads SDK's native ad (not the real SDK): holds nothing, so destroying it frees nothing.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public void destroy() {
    }
}
