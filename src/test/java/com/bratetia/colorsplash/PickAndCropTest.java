/*
 * Drives the pick-then-crop flow from LandingActivity under Robolectric. setUp taps an icon and
 * keeps the picker request. pickAndOpenCrop answers that request with a photo Uri and builds the
 * crop screen from the intent LandingActivity started. returnToLanding feeds the crop screen's
 * result back, and each test then checks which editor LandingActivity opens and on what Uri, or
 * that it opens nothing. drag turns bitmap points into touches on the crop view, so a crop can be
 * checked pixel for pixel against the source photo.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.bratetia.colorsplash.shapeSplash.activity.ShapeSplashActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndCropTest {

	private LandingActivity landing;
	/**
	 * The request whose answer reaches LandingActivity; receiveResult finds the request by this
	 * intent, so a test that taps another icon must replace it.
	 */
	private Intent pickIntent;
	private Bitmap photo;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		landing.findViewById(R.id.mainIcon).performClick();
		pickIntent = shadowOf(landing).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
		assertEquals("image/*", pickIntent.getType());
		// The picker launch also sits in the shadow's list of started activities; clearing it
		// means later getNextStartedActivity calls see only what LandingActivity starts after a
		// result.
		shadowOf(landing).clearNextStartedActivities();
	}

	// a 60x40 photo with a different colour in each pixel, as a file of the app
	private Uri writePhoto() throws Exception {
		photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 40; y++) {
				// Red runs 0..236, green 0..234 and blue 102..200, all inside 0..255, and red and
				// green alone fix (x, y), so a crop shifted by one pixel fails sameAs.
				photo.setPixel(x, y, Color.rgb(x * 4, y * 6, 200 - x - y));
			}
		}
		return TestSupport.savePhoto(photo);
	}

	// answers the picker with the Uri, returns the crop screen LandingActivity started
	private Activity pickAndOpenCrop(Uri uri) {
		shadowOf(landing).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
		Intent cropIntent = shadowOf(landing).getNextStartedActivityForResult().intent;
		assertEquals(MyCropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		return Robolectric.buildActivity(MyCropImageActivity.class, cropIntent).setup().get();
	}

	private void returnToLanding(Activity crop) {
		assertTrue(crop.isFinishing());
		shadowOf(landing).clearNextStartedActivities();
		// Passing the crop screen's own intent lets receiveResult find the request LandingActivity
		// made for it; the clear above keeps the crop launch from being read as the editor.
		shadowOf(landing).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	// a drag from one bitmap point to another, through the view's fitted image
	private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
		float scale = Math.min(view.getWidth() / 60f, view.getHeight() / 40f);
		// Assumes the 60x40 image is fitted and centred: for a 600x300 view, scale = min(10, 7.5)
		// = 7.5, the image is 450x300, left = 75 and top = 0, so bitmap point (30, 20) lands at
		// (300, 150).
		float left = (view.getWidth() - 60 * scale) / 2, top = (view.getHeight() - 40 * scale) / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale, 0));
	}

	@Test
	public void pickedPhotoIsCroppedAndOpenedInTheEditor() throws Exception {
		Activity crop = pickAndOpenCrop(writePhoto());
		// Runs the queued main-thread work before the view is measured and dragged.
		shadowOf(Looper.getMainLooper()).idle();
		CropImageView view = crop.findViewById(R.id.cropImageView);
		// shrink from the bottom right corner to 30x20, then move it by (10, 5)
		drag(view, 60, 40, 30, 20);
		// (10, 10) lies inside the 30x20 window left by the first drag, so this drag moves the
		// window instead of resizing it, leaving it over x 10..40 and y 5..25 of the photo.
		drag(view, 10, 10, 20, 15);
		crop.findViewById(R.id.cropDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		returnToLanding(crop);

		Intent editor = shadowOf(landing).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		Bitmap cropped = BitmapFactory.decodeStream(landing.getContentResolver().openInputStream(editor.getData()));
		// sameAs needs every pixel equal, so the editor must get the 30x20 region at (10, 5)
		// unscaled.
		assertTrue(Bitmap.createBitmap(photo, 10, 5, 30, 20).sameAs(cropped));
	}

	@Test
	public void shapeTargetOpensShapeSplashWithTheCrop() throws Exception {
		landing.findViewById(R.id.shapeIcon).performClick();
		// Replaces setUp's request with the one the shape icon made, so the answer below goes to
		// it.
		pickIntent = shadowOf(landing).getNextStartedActivityForResult().intent;
		Activity crop = pickAndOpenCrop(writePhoto());
		// No drag here: the default crop window is accepted, and only the route to
		// ShapeSplashActivity and the Uri are checked.
		crop.findViewById(R.id.cropDone).performClick();
		returnToLanding(crop);
		Intent editor = shadowOf(landing).getNextStartedActivity();
		assertEquals(ShapeSplashActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri(), editor.getData());
	}

	@Test
	public void cancelledCropOpensNothing() throws Exception {
		Activity crop = pickAndOpenCrop(writePhoto());
		crop.findViewById(R.id.cropCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		returnToLanding(crop);
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	@Test
	public void cancelledPickShowsInvalidImage() {
		shadowOf(landing).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
		assertEquals("Invalid Image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	@Test
	public void unreadableSourceReturnsTheError() {
		// Nothing is written at this path, and the error result is checked straight after setup
		// with no looper idle.
		Activity crop = pickAndOpenCrop(Uri.fromFile(new File(landing.getCacheDir(), "missing.png")));
		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
		assertTrue(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getError() instanceof FileNotFoundException);
		returnToLanding(crop);
		assertNull(shadowOf(landing).getNextStartedActivity());
	}
}
