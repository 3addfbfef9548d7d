/*
 * Robolectric tests of the editor's save flow, run with native graphics. setUp resets shared
 * state, registers a test billing product, runs async tasks inline, stores a red photo, opens
 * MainActivity on it and draws one stroke by touch. The tests then step through the save and
 * quality dialogs. They cover a normal save, an unlocked HD save, an ad-unlocked HD save, a paid
 * unlock and HD while offline. assertSavedStroke checks the FinishedWork intent, the MediaStore
 * relative path and the written JPEG's pixels.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Saving from the editor: a red 1200x900 photo, loaded at 512x384, with one colour stroke along
 * bitmap row 192 from x 128 to 384.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    MainActivity activity;
    /**
     * Collects the bytes the app writes to the saved Uri, so a test can decode the JPEG or check
     * that nothing was written.
     */
    final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    // The Uri Robolectric's resolver gives the first MediaStore insert
    final Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        BillingClient.addTestProduct("unlock_hd", "$1.99");
        // Async tasks run on the calling thread, so a save finishes inside idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("show", "no").commit();
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Uri photoUri = TestSupport.savePhoto(photo);
        // Registered before any save, so writes to the insert Uri land in jpeg.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(saved, jpeg);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().setData(photoUri))
                .setup().get();
        idle();

        TouchImageView view = MainActivity.touchImage;
        // The image matrix maps bitmap pixels to view pixels. Its scale and translation turn the
        // stroke's bitmap points into view coordinates, so x 128 to 384 on row 192 lands in the
        // same place whatever the view's size.
        float[] m = view.matrixValues;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {128, 256, 384, 384};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // The events are 20 ms apart: down at x 128, moves to 256 and 384, then up at 384.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i],
                    xs[i] * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X], 192 * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y], 0));
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    // Save button, then the quality; returns the save dialog
    Dialog chooseQuality(int id) {
        activity.findViewById(R.id.saveButton).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(id)).setChecked(true);
        click(dialog, R.id.yes);
        return dialog;
    }

    // The saved JPEG is gray with a red band through the stroke's (scaled) row
    Bitmap assertSavedStroke(String quality) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishedWork.class.getName(), opened.getComponent().getClassName());
        assertEquals(quality, opened.getStringExtra("quality"));
        assertEquals(saved, opened.getParcelableExtra("imageSaveLocation"));
        // Robolectric records each insert, and the first one recorded is the save.
        assertEquals("Pictures/Color Splash", shadowOf(activity.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));

        Bitmap image = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // r maps the 512-wide working coordinates to the saved width. It is 1 for a normal save
        // and 1100/512, about 2.15, for HD, which puts row 192 at about 412.
        float r = image.getWidth() / 512f;
        int stroke = image.getPixel((int) (256 * r), (int) (192 * r));
        int outside = image.getPixel((int) (256 * r), (int) (30 * r));
        // The stroke pixel must keep the photo's red. Outside the stroke, red and green within 12
        // of each other count as gray, which leaves room for JPEG error.
        assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 60);
        assertTrue(Math.abs(Color.red(outside) - Color.green(outside)) < 12);
        return image;
    }

    @Test
    public void normalSaveWritesTheScreenImage() {
        chooseQuality(R.id.normal);
        // A normal save keeps the loaded 512-pixel width.
        assertEquals(512, assertSavedStroke("normal").getWidth());
    }

    @Test
    public void unlockedHdSaveReplaysTheStrokeAt1100() {
        LandingActivity.hdUnlocked = true;
        // A camera opened from the source dialog, with no photo taken, leaves the edited photo
        activity.findViewById(R.id.backButton).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), R.id.camera);
        Dialog dialog = chooseQuality(R.id.hq);
        // With HD already unlocked, the choice saves straight away and the save dialog is closed.
        assertFalse(dialog.isShowing());
        assertEquals(1100, assertSavedStroke("hq").getWidth());
    }

    @Test
    public void watchedAdSavesInHd() {
        chooseQuality(R.id.hq);
        Dialog unlock = ShadowDialog.getLatestDialog();
        ((RadioButton) unlock.findViewById(R.id.ad)).setChecked(true);
        click(unlock, R.id.yes);
        assertEquals(1100, assertSavedStroke("hq").getWidth());
        // The ad allows this one save without setting the lasting unlock flag.
        assertFalse(LandingActivity.hdUnlocked);
    }

    @Test
    public void buyShowsPriceAndUnlocksOnlyWhenPaid() {
        chooseQuality(R.id.hq);
        Dialog unlock = ShadowDialog.getLatestDialog();
        CustomRadioButton buy = unlock.findViewById(R.id.pro);
        // The test product's price appears in the button text.
        assertEquals("Unlock Permanently @$1.99", buy.getText().toString());
        View details = unlock.findViewById(R.id.billDetails);
        assertEquals(View.GONE, details.getVisibility());
        // x lies one pixel inside the right padding, within the right drawable's zone, so the
        // button reports RIGHT and the details view is shown.
        float x = buy.getWidth() - buy.getPaddingRight() - 1;
        buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, buy.getHeight() / 2f, 0));
        buy.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, buy.getHeight() / 2f, 0));
        assertEquals(View.VISIBLE, details.getVisibility());

        // The billing stand-in answers unpaid: nothing saved, HD stays locked
        buy.setChecked(true);
        click(unlock, R.id.yes);
        assertFalse(LandingActivity.hdUnlocked);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, jpeg.size());

        // With this purchase recorded, the next buy attempt succeeds.
        BillingClient.addTestPurchase("unlock_hd");
        chooseQuality(R.id.hq);
        unlock = ShadowDialog.getLatestDialog();
        ((RadioButton) unlock.findViewById(R.id.pro)).setChecked(true);
        click(unlock, R.id.yes);
        assertTrue(LandingActivity.hdUnlocked);
    }

    @Test
    public void offlineHdAsksForConnection() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A null active network counts as offline, so HD is refused with a toast and nothing is
        // written.
        shadowOf(cm).setActiveNetworkInfo(null);
        chooseQuality(R.id.hq);
        assertEquals("Internet Connection Required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, jpeg.size());
    }
}
