/*
 * Robolectric tests of app start. One test finds the launcher activity through the package's
 * launch intent and checks that nothing starts until the main looper has advanced six seconds of
 * fake time. After that it expects LandingActivity to be started and the ad-removed flag to be
 * off. The other test destroys SplashActivity at once and expects that nothing is started after
 * the same wait.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start job: the manifest's launcher activity runs its timer and the app-open ad, then opens
 * the landing screen. The README's start command runs this test and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesLandingAfterTimer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving through the manifest's launch intent, instead of naming SplashActivity, ties
        // the test to whichever activity the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Robolectric's paused main looper runs delayed tasks only when idled, so this moves the
        // clock past the start timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(launcher.getSimpleName() + " reached "
                + next.getComponent().getShortClassName().replaceFirst("^\\.", ""));
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SplashActivity.isAdRemoved);
    }

    @Test
    public void leavingBeforeTheTimerOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }
}
