// Stand-in for the ads SDK's rewarded ad load callback (not the real SDK): a(failure) when loading fails,
// b(ad) when the ad is loaded.
package c1;

import adcore.AdLoadFailure;

public abstract class d_2 {
    public void a(AdLoadFailure loadAdError) {
    }

    public void b(c_2 ad) {
    }
}
