/*
 * Exercises the landing screen: the pager and icons that launch or advertise other apps, the
 * drawer rows, the back-press dialog chain, ad-removal billing and the ad callback. Helpers fake
 * installed apps through launcher entries and scroll the pager to fetch a page's view from its
 * inner RecyclerView. Others step the looper and the drawer's scroller through its slide, and
 * return the next dialog after a click. Billing is fed through BillingClient's test products and
 * purchases, and the static adRemoved flag records the outcome.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Before
    public void reset() throws Exception {
        TestSupport.reset();
    }

    private LandingActivity start() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /**
     * A MAIN/LAUNCHER filter lets the package manager produce a launch intent for the package,
     * which is what makes it count as installed here.
     */
    private static void installWithLauncher(Context context, String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static View page(LandingActivity a, int position) {
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        // Jumping without animation and then idling lets the pager bind the page. Its first child
        // is the RecyclerView holding the pages, and the holder would be null if the position were
        // not laid out.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Uri nextUri(LandingActivity a) {
        return shadowOf(a).getNextStartedActivity().getData();
    }

    // The drawer slides in over frames: what the platform's draw passes do.
    private static void frames(DrawerLayout drawer) {
        // Forty 16 ms steps cover about 640 ms; each step advances the looper and then the
        // drawer's scroller, as one frame would.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static Dialog clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The latest dialog is returned so that a click which replaces one dialog with another can
        // be followed.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingAnInstalledAppLaunchesIt() throws Exception {
        LandingActivity a = start();
        installWithLauncher(a, "com.solutioncat.docscanner");
        installWithLauncher(a, "com.bratetia.photocollage");

        // Page 0 and the collage icon each launch the main activity of their installed app.
        page(a, 0).performClick();
        assertEquals("com.solutioncat.docscanner", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        a.findViewById(R.id.collageIcon).performClick();
        assertEquals("com.bratetia.photocollage", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tappingAMissingAppOpensItsStorePageWhenOnline() {
        LandingActivity a = start();
        View cutOut = page(a, 1);
        assertEquals("Cut Out", ((TextView) cutOut.findViewById(R.id.appName)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the tap only shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        cutOut.performClick();
        assertEquals("Please connect to the internet and retry!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.autoBlurIcon).performClick();
        // Once online, a missing app opens its store page through a market Uri.
        assertEquals("market://details?id=com.deepsome.autoblur", nextUri(a).toString());

        // Without a store app the web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bratetia.cutpaste"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, the market intent no longer resolves and throws. The screen
        // then shows a toast and opens the web page that the fake browser handles.
        shadowOf(a.getApplication()).checkActivities(true);
        cutOut.performClick();
        assertEquals("Not installed. Let's install it!", ShadowToast.getTextOfLatestToast());
        assertEquals(web.getData(), nextUri(a));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        LandingActivity a = start();
        // The drawer is two thirds of the screen width; for example, 720 pixels on a 1080-pixel
        // screen.
        assertEquals(2 * a.getResources().getDisplayMetrics().widthPixels / 3,
                a.findViewById(R.id.navigationView).getLayoutParams().width);

        a.findViewById(R.id.rateLayout).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.bratetia.colorsplash", nextUri(a).toString());
        a.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Color Splash") && text.contains("id=com.bratetia.colorsplash"));
        a.findViewById(R.id.introLayout).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.websiteLayout).performClick();
        assertEquals("https://website.example/", nextUri(a).toString());
    }

    @Test
    public void backClosesTheDrawerThenAsksLoveRateAndExit() {
        LandingActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer counts as open only after its slide has been stepped through.
        a.findViewById(R.id.drawerButton).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back only closes it and shows no dialog.
        a.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // Not loved: the exit dialog, whose stay button keeps the screen.
        a.onBackPressed();
        // "no" to love leads to the exit dialog.
        Dialog exit = clickIn(ShadowDialog.getLatestDialog(), R.id.no);
        assertEquals("Exit", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        clickIn(exit, R.id.neverRate);
        assertFalse(exit.isShowing() || a.isFinishing());

        // Loved: the rate dialog, now and on the next back; rating opens the store.
        a.onBackPressed();
        Dialog rate = clickIn(ShadowDialog.getLatestDialog(), R.id.yes);
        assertTrue(rate.isShowing());
        // Declining the rate dialog keeps love recorded, so the next back offers rating again
        // through a new dialog.
        clickIn(rate, R.id.no);
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != rate && ShadowDialog.getLatestDialog().findViewById(R.id.keyboardHeading) != null);
        clickIn(ShadowDialog.getLatestDialog(), R.id.yes);
        assertEquals("market://details?id=com.bratetia.colorsplash", nextUri(a).toString());

        // Rated: back asks to exit at once, and exit finishes.
        a.onBackPressed();
        // The exit dialog's remindLater button finishes the screen.
        clickIn(ShadowDialog.getLatestDialog(), R.id.remindLater);
        assertTrue(a.isFinishing());
    }

    @Test
    public void purchaseHdNeedsLoadedDetailsAndOnlyARecordedPurchaseRemovesAds() {
        LandingActivity a = start();
        View removeAds = a.findViewById(R.id.removeAdsIcon);
        removeAds.performClick();
        // Product details have not loaded, so the tap only shows a toast.
        assertEquals("Couldn't load item!", ShadowToast.getTextOfLatestToast());

        // The failed tap queries again; the next tap then starts the billing flow, which goes unpaid.
        BillingClient.addTestProduct("remove_ad", "$1.99");
        a.findViewById(R.id.moreLayout).performClick();
        ShadowToast.reset();
        a.findViewById(R.id.moreLayout).performClick();
        // No toast on the second tap means the flow started; with no purchase recorded, the ads
        // stay.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(LandingActivity.adRemoved);
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        BillingClient.addTestPurchase("remove_ad");
        // A recorded purchase is picked up on the next tap: the flag is set and the icon is
        // hidden.
        a.findViewById(R.id.moreLayout).performClick();
        assertTrue(LandingActivity.adRemoved);
        assertEquals(View.GONE, removeAds.getVisibility());
    }

    @Test
    public void aRestoredPurchaseRemovesAdsOnStart() {
        assertEquals(View.VISIBLE, start().findViewById(R.id.removeAdsIcon).getVisibility());
        BillingClient.addTestPurchase("remove_ad");
        // A purchase already present when the screen starts removes the icon straight away.
        assertEquals(View.GONE, start().findViewById(R.id.removeAdsIcon).getVisibility());
        assertTrue(LandingActivity.adRemoved);
    }

    @Test
    public void showAdThenAlwaysCallsBack() {
        start();
        // A one-element array lets the lambdas increase the count.
        int[] done = {0};
        LandingActivity.showAdThen(() -> done[0]++);
        LandingActivity.showAdThen(() -> done[0]++);
        // Each call must reach its own callback, so two calls give a count of 2.
        assertEquals(2, done[0]);
    }
}
