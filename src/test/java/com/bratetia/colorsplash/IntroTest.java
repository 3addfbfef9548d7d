/*
 * Follows the landing screen's intro row into the intro activity, reusing the intent the landing
 * screen started, so the test also covers how that intent is formed. It then checks the navigation
 * host. The primary navigation fragment starts as a visible FirstFragment, and the next button
 * moves the controller to the slideshow destination, which shows a visible SlideShowFragment.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void reset() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void introRowShowsFirstFragmentWhoseNextButtonOpensTheSlideshow() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.introLayout).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();

        NavHostFragment host = (NavHostFragment) intro.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof FirstFragment && shown.getView().isShown());

        intro.findViewById(R.id.next_button).performClick();
        // Navigation commits its fragment change on the main looper, so the looper is drained
        // before the destination and the fragment are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.slideShowFragment, host.getNavController().getCurrentDestination().getId());
        shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof SlideShowFragment && shown.getView().isShown());
    }
}
