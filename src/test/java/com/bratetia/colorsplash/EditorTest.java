/*
 * Drives the photo editor under Robolectric's native graphics and checks the colours it paints,
 * its stroke list, its dialogs and the intents it starts. Each test begins from
 * TestSupport.reset() with the "show" preference preset. start() draws and saves the two-colour
 * photo, launches the editor on its Uri and drains the main looper. Only after that do drag(),
 * pixel() and click() work, because they act on the static views and state that MainActivity
 * exposes. drag() turns bitmap coordinates into touch coordinates through the image view's current
 * matrix, so strokes land on known bitmap pixels, and results are read back from the drawable's
 * bitmap and judged with the gray() tolerance.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * The editor (MainActivity) on a 200x100 photo, green on the left half and blue on the right,
 * which it loads at 512x256. Green's gray is 182.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * The editor from the latest start(); click() looks its buttons up here, and a second start()
     * in the same test replaces it.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Preset to "no", the value the tip dialog writes when its don't-show box is ticked, as
        // the first test shows; only that test removes it to see the dialog.
        prefs().edit().putString("show", "no").commit();
    }

    android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        // Blue fills the whole photo, then the clip limits the green fill to columns 0 to 99,
        // which gives the green left half.
        c.drawColor(Color.BLUE);
        c.clipRect(0, 0, 100, 100);
        c.drawColor(Color.GREEN);
        Uri photoUri = TestSupport.savePhoto(photo);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().setData(photoUri))
                .setup().get();
        // Idling runs the work the editor posted during setup, so the loaded bitmap and its view
        // matrix are in place before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // A one-finger drag along bitmap row y from x0 to x1
    void drag(float y, float x0, float x1) {
        TouchImageView view = MainActivity.touchImage;
        // matrixValues holds the view's bitmap-to-view matrix; each point is mapped as bitmap
        // coordinate times scale plus translation, so the drag hits the given bitmap pixels
        // whatever the view's fit.
        float[] m = view.matrixValues;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Five events 20 ms apart: down at x0, moves at one third, two thirds and x1, then up
            // at x1; drag(128, 50, 200) sends x = 50, 100, 150, 200, 200.
            float x = x0 + (x1 - x0) * Math.min(i, 3) / 3;
            MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], x * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X],
                    y * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y], 0);
            view.dispatchTouchEvent(e);
            // After the second move the live canvas layer must be showing, and once the finger
            // lifts it must be hidden again.
            if (i == 2) assertEquals(View.VISIBLE, MainActivity.canvasLayout.getVisibility());
        }
        assertEquals(View.INVISIBLE, MainActivity.canvasLayout.getVisibility());
    }

    int pixel(int x, int y) {
        return ((BitmapDrawable) MainActivity.touchImage.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Gray means all three channels lie within 8 of each other, so small scaling and compression
     * noise still counts as gray.
     */
    static boolean gray(int c) {
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // A click can post work to the main looper; idling lets that work run before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsGrayPhotoTipDialogAndBanner() throws Exception {
        // Without the "show" key, the tip dialog appears on start.
        prefs().edit().remove("show").commit();
        start();
        // The 200-pixel-wide photo comes back 512 wide, so each source pixel spans 2.56 loaded
        // pixels; x = 100 maps to source column about 39, inside the green half.
        assertEquals(512, MainActivity.originalBitmap.getWidth());
        int c = pixel(100, 128);
        assertTrue(gray(c) && Math.abs(Color.green(c) - 182) < 4);
        FrameLayout ads = activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ((CheckBox) tip.findViewById(R.id.dontshow_againcheckbox)).setChecked(true);
        // Ticking the box before pressing the button is what makes the choice persist as "no".
        clickIn(tip, R.id.dontshow_againbutton);
        assertEquals("no", prefs().getString("show", null));
        assertTrue(!tip.isShowing());

        // Ads removed: no banner, and the top bar is hidden
        LandingActivity.adRemoved = true;
        start();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.topBar).getVisibility());
    }

    @Test
    public void colourStrokeThenUndo() throws Exception {
        start();
        // The stroke runs along row 128 from x 50 to 200, all within the green half (x below 256),
        // so it restores pure green there. Row 10 lies far above the brush and x 400 lies beyond
        // the stroke's end, in the blue half, so both stay gray.
        drag(128, 50, 200);
        int c = pixel(125, 128);
        assertTrue(Color.green(c) > 245 && Color.red(c) < 10 && Color.blue(c) < 10);
        assertTrue(gray(pixel(125, 10)));
        assertTrue(gray(pixel(400, 128)));
        assertEquals(1, MainActivity.strokes.size());
        // A plain colour-restoring stroke records a fillKey of -1, while the tinted stroke in the
        // next test records its colour.
        assertEquals(-1, ((PointPathScaler) MainActivity.strokes.get(0)).fillKey);

        click(R.id.undoButton);
        assertTrue(gray(pixel(125, 128)));
        assertTrue(MainActivity.strokes.isEmpty());
        // With the list empty, undo changes nothing and only shows a toast.
        click(R.id.undoButton);
        assertEquals("No undo available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grayAndPickedColourStrokesAndUndoReplay() throws Exception {
        start();
        // The first drag restores colour across x 20 to 250. soloMode's stroke from 180 to 230
        // then paints gray back over its middle, which leaves x 60 coloured.
        drag(128, 20, 250);
        click(R.id.soloMode);
        drag(128, 180, 230);
        assertTrue(gray(pixel(205, 128)));
        assertTrue(!gray(pixel(60, 128)));

        click(R.id.plusMode);
        // plusMode opens a colour picker; accepting it unchanged keeps its default pick.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose color", shadowOf(picker).getTitle().toString());
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drag(30, 50, 200);
        // The default pick, red, tints the gray: 182 keeps its red channel only
        int c = pixel(125, 30);
        assertTrue(Color.red(c) > 170 && Color.green(c) < 10 && Color.blue(c) < 10);
        // The red stroke is the third entry, index 2, after the colour stroke and the gray stroke.
        assertEquals(0xFFFF0000, ((PointPathScaler) MainActivity.strokes.get(2)).fillKey);

        // Undo replays the first two strokes: colour, then gray over its middle
        click(R.id.undoButton);
        assertTrue(gray(pixel(125, 30)));
        assertTrue(gray(pixel(205, 128)));
        c = pixel(60, 128);
        // x 60 lies under the first stroke but not under the gray one, so it comes back green.
        assertTrue(Color.green(c) > 230 && Color.red(c) < 30);
    }

    @Test
    public void eachStrokeSnapshotHoldsItsOwnState() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTasks go into this list instead of running, so both strokes are drawn before any
        // snapshot task executes.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        start();
        drag(128, 50, 200);
        drag(30, 50, 200);
        // The snapshots are written only now, after both strokes: 1 is the start
        queued.forEach(Runnable::run);
        Bitmap first = BitmapFactory.decodeFile(new File(MainActivity.tempDir, "canvasLog2.jpg").getPath());
        // The first snapshot shows row 128 coloured but row 30 still gray, even though the second
        // stroke was already on screen when it was written. Each task therefore carries the state
        // from its own stroke.
        assertTrue(!gray(first.getPixel(125, 128)) && gray(first.getPixel(125, 30)));
        Bitmap second = BitmapFactory.decodeFile(new File(MainActivity.tempDir, "canvasLog3.jpg").getPath());
        assertTrue(!gray(second.getPixel(125, 30)));
    }

    @Test
    public void resizedViewRefitsThePhoto() throws Exception {
        start();
        TouchImageView view = MainActivity.touchImage;
        // Laying the view out at half its width must refit the photo, so the x scale becomes the
        // new width over the bitmap's 512; for example, a 500-pixel view gives about 0.977.
        view.layout(0, 0, view.getWidth() / 2, view.getHeight());
        assertEquals(view.getWidth() / 512f, view.matrixValues[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void unreadablePhotoClosesTheEditor() {
        // No file exists at this Uri, so loading fails and the editor must be finishing by the end
        // of setup.
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png"));
        assertTrue(Robolectric.buildActivity(MainActivity.class, new Intent().setData(missing)).setup().get().isFinishing());
    }

    @Test
    public void sizeAndOpacityBarsChangeTheNextStroke() throws Exception {
        start();
        // Starting to drag a bar shows the brush preview and stopping hides it. Progress 0 on the
        // size bar gives the smallest brush, which is why the pixel 40 rows below the stroke stays
        // gray.
        activity.onStartTrackingTouch(MainActivity.brushSizeBar);
        assertEquals(View.VISIBLE, MainActivity.brushView.getVisibility());
        MainActivity.brushSizeBar.setProgress(0);
        MainActivity.opacityBar.setProgress(100);
        activity.onStopTrackingTouch(MainActivity.opacityBar);
        assertEquals(View.INVISIBLE, MainActivity.brushView.getVisibility());

        // The opacity preview: a circle filled at the slider's alpha
        BrushView brush = MainActivity.brushView;
        Bitmap shown = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(shown));
        // The centre of the preview circle must carry the slider's alpha, within 2.
        assertEquals(100, Color.alpha(shown.getPixel(brush.getWidth() / 2, brush.getHeight() / 2)), 2);

        drag(128, 50, 200);
        // Alpha 115 over gray 182: red about 100, green about 215
        int c = pixel(125, 128);
        assertTrue(Color.red(c) > 80 && Color.red(c) < 120 && Color.green(c) > 200);
        assertTrue(gray(pixel(125, 168)));
        // The stroke records alpha 115 while the preview showed 100; the test pins both values.
        assertEquals(115, ((PointPathScaler) MainActivity.strokes.get(0)).alpha);
    }

    @Test
    public void resetRestoresGrayAndFullColourMode() throws Exception {
        start();
        // Colour a stroke, switch to gray mode, then reset. Confirming must clear the strokes,
        // repaint gray and return to colour mode, which the last drag proves by colouring again.
        drag(128, 50, 200);
        click(R.id.soloMode);
        click(R.id.resetButton);
        Dialog reset = ShadowDialog.getLatestDialog();
        clickIn(reset, R.id.yes);
        assertTrue(!reset.isShowing());
        assertTrue(gray(pixel(125, 128)));
        assertTrue(MainActivity.strokes.isEmpty());
        drag(128, 50, 200);
        assertTrue(!gray(pixel(125, 128)));
    }

    @Test
    public void sourceDialogOpensGalleryAndCamera() throws Exception {
        start();
        // The back button opens the photo-source dialog. Choosing the gallery first asks for the
        // read permission with request code 1, which shows up as Robolectric's permission-request
        // activity.
        click(R.id.backButton);
        clickIn(ShadowDialog.getLatestDialog(), R.id.gallery);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting the permission must go straight on to a chooser around an image GET_CONTENT
        // intent.
        activity.onRequestPermissionsResult(1, new String[]{PermissionHelper.READ_PERMISSION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing and keeps the editor open.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());

        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        // Registering a fake camera activity for IMAGE_CAPTURE lets the capture intent resolve.
        // The editor then points EXTRA_OUTPUT at a file it creates, shared through the app's
        // file-provider authority.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(R.id.backButton);
        clickIn(ShadowDialog.getLatestDialog(), R.id.camera);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.bratetia.colorsplash.provider", out.getAuthority());
        assertTrue(activity.cameraFile.exists());

        click(R.id.backButton);
        Dialog source = ShadowDialog.getLatestDialog();
        // "no" on the source dialog only dismisses it.
        clickIn(source, R.id.no);
        assertTrue(!source.isShowing());

        // A picked or taken photo opens in a new editor
        Uri picked = Uri.parse("content://test/picked.png");
        // The chooser result carries the picked Uri, which becomes the new editor's data. The
        // capture result carries no data, so the new editor gets the output Uri that was handed to
        // the camera.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getData());
        assertTrue(activity.isFinishing());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(out, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backAsksForLoveThenRatingThenFinishes() throws Exception {
        start();
        // The back arrow first asks whether the user loves the app. "yes" stores that answer and
        // opens the rate dialog, whose "yes" stores the rating and opens the store page without
        // closing the editor.
        click(R.id.backArrow);
        clickIn(ShadowDialog.getLatestDialog(), R.id.yes);
        assertEquals("yes", prefs().getString("ColorSplashLove", null));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.keyboardBody));
        clickIn(rate, R.id.yes);
        assertEquals("yes", prefs().getString("ColorSplashRate", null));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.bratetia.colorsplash"), market.getData());
        assertTrue(!activity.isFinishing());
        // With both answers stored, a later back press finishes the editor directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Not loved: "no" closes the editor
        prefs().edit().clear().putString("show", "no").commit();
        start();
        activity.onBackPressed();
        clickIn(ShadowDialog.getLatestDialog(), R.id.no);
        assertTrue(activity.isFinishing());
    }
}
