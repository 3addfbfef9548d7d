// Stand-in for the ads SDK's full-screen ad load callback (not the real SDK): given the loaded ad or the failure.
package fullscreen;

import adcore.AdLoadFailure;

public abstract class FullScreenAdLoadCallback {
    public void onLoadFailed(AdLoadFailure adError) {
    }

    public void onLoaded(Object ad) {
    }
}
