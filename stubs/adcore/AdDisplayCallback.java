// Stand-in for the ads SDK's full-screen display callback (not the real SDK): told when an ad is shown,
// dismissed or fails to show.
package adcore;

public abstract class AdDisplayCallback {
    public void onDismissed() {
    }

    public void onShowFailed(AdFailure adError) {
    }

    public void onShown() {
    }
}
