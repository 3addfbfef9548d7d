// Stand-in for the ads SDK entry point (not the real SDK): there is no ad service to start or configure,
// so initializing and setting the request configuration do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
