package com.bratetia.colorsplash;

/**
 * Called once a step that may show an ad, such as LandingActivity.showAdThen, has finished.
 */
public interface Callback {
    /**
     * It has a single method, so a lambda can implement it.
     */
    void onComplete();
}
