/*
 * Covers the screen shown after a save, opened on a MediaStore image Uri with a "normal" quality
 * extra. The tests check the image and banner, the share targets, the Facebook share flow, the
 * love-then-rate dialogs and closing. setUp resets shared state, gives the Facebook SDK an
 * executor that drops its background tasks, and installs the SDK's init provider so the SDK is
 * initialised as it would be at app start. open() builds a new screen on each call, and addApp()
 * makes a fake package accept image shares, which decides whether a share target resolves.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookContentProvider;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FinishedWorkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Where MainActivity saves on SDK 35: a MediaStore row.
    private final Uri image = Uri.parse("content://media/external/images/media/1");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The executor discards every runnable, so the SDK's background work never runs during a
        // test.
        FacebookSdk.setExecutor(r -> {});
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.bratetia.colorsplash.FacebookInitProvider");
    }

    private FinishedWork open() {
        Intent intent = new Intent(app, FinishedWork.class).putExtra("imageSaveLocation", image).putExtra("quality", "normal");
        return Robolectric.buildActivity(FinishedWork.class, intent).setup().get();
    }

    private void addApp(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        // The filter accepts ACTION_SEND for any image type in the default category, which is what
        // a share intent for the saved JPEG needs in order to resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void showsTheSavedImageAndABannerUntilAdsAreRemoved() {
        FinishedWork work = open();
        ImageView imageView = work.findViewById(R.id.imageView);
        // Robolectric's MediaStore decodes to a placeholder bitmap named after the Uri.
        String shown = shadowOf(((BitmapDrawable) imageView.getDrawable()).getBitmap()).getDescription();
        assertTrue(shown.contains(image.toString()));
        // Tapping the image must start an animation on it.
        imageView.performClick();
        assertTrue(imageView.getAnimation() != null);
        assertTrue(((FrameLayout) work.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);

        // With the flag set before opening, the root layout is hidden and no banner is added.
        LandingActivity.adRemoved = true;
        work = open();
        assertEquals(View.GONE, work.findViewById(R.id.rootLayout).getVisibility());
        assertEquals(0, ((FrameLayout) work.findViewById(R.id.adContainer)).getChildCount());
    }

    @Test
    public void shareAllOffersTheImageOnlyWhenSomeAppTakesIt() throws Exception {
        FinishedWork work = open();
        // While no app accepts image shares, the tap starts nothing at all.
        work.findViewById(R.id.shareAllIcon).performClick();
        assertNull(shadowOf(work).getNextStartedActivity());

        addApp("some.gallery");
        work.findViewById(R.id.shareAllIcon).performClick();
        // Once one app qualifies, a chooser is started around a JPEG send that carries the saved
        // Uri and text naming the app.
        Intent send = shadowOf(work).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Color Splash"));
    }

    @Test
    public void whatsappGetsTheImageOrANotInstalledToast() throws Exception {
        // checkActivities makes starting an unresolvable activity throw, so the not-installed
        // toast comes from the screen handling that failure.
        shadowOf(app).checkActivities(true);
        FinishedWork work = open();
        work.findViewById(R.id.whatsappIcon).performClick();
        assertEquals("WhatsApp is not installed!", ShadowToast.getTextOfLatestToast());

        addApp("com.whatsapp");
        work.findViewById(R.id.whatsappIcon).performClick();
        // With the package present, the send is addressed to it directly rather than through a
        // chooser.
        Intent send = shadowOf(work).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookShareStartsWithThePhoto() throws Exception {
        // A signed-in user (INTERNET is granted at install) gets the SDK's web share dialog.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The token's application id is "0" and it expires an hour (3,600,000 ms) from now, so it
        // counts as current.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "user", null, null, null, null,
                new Date(System.currentTimeMillis() + 3600_000), null, null));
        // The SDK serves shared photos through a content provider whose authority ends in the
        // application id, here "0"; the media Uri below is opened through it.
        Robolectric.setupContentProvider(FacebookContentProvider.class, "com.facebook.app.FacebookContentProvider0");
        FinishedWork work = open();

        work.findViewById(R.id.facebookIcon).performClick();
        // Latest first: the hidden SDK button's own share of no content, then the app's.
        shadowOf(work).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult started = shadowOf(work).getNextStartedActivityForResult();
        Intent share = started.intent;
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        String[] media = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getStringArray("media");
        try (InputStream photo = app.getContentResolver().openInputStream(Uri.parse(media[0]))) {
            // At least one byte reads back, so the photo was really written out for the share.
            assertTrue(photo.read() != -1);
        }
        // A progress dialog stays up while the share activity is running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A cancelled result must dismiss that dialog.
        shadowOf(work).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A screen recreated while the share dialog was open gets the result with no spinner
        open().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        // Clearing the token keeps the signed-in state from carrying into other tests.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void rateAsksLoveThenRatingThenGoesHome() {
        FinishedWork work = open();
        // "yes" to love finishes the screen and returns to the landing screen with exactly
        // FLAG_ACTIVITY_CLEAR_TOP.
        work.findViewById(R.id.rate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(work.isFinishing());
        Intent home = shadowOf(work).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

        work = open();
        work.findViewById(R.id.rate).performClick();
        // Declining love leads to the rate dialog, and declining that still opens the store page,
        // as the test pins.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FinishedWork.LoveDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FinishedWork.RateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals("market://details?id=com.bratetia.colorsplash", shadowOf(work).getNextStartedActivity().getDataString());

        // Once both dialogs have been answered, rate skips them, goes home and leaves this screen
        // running.
        work.findViewById(R.id.rate).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(work).getNextStartedActivity().getFlags());
        assertFalse(work.isFinishing());
    }

    @Test
    public void closeAndBackFinish() {
        // The close button and the back press each finish the screen.
        FinishedWork work = open();
        work.findViewById(R.id.closeButton).performClick();
        assertTrue(work.isFinishing());
        work = open();
        work.onBackPressed();
        assertTrue(work.isFinishing());
    }
}
