/*
 * Exercises ShapeSplashActivity on an 80x60 photo of a single colour. A shape chosen from a list
 * keeps the photo's colour inside it, while the rest is grayed or tinted, and touches on the
 * shared TouchImageView move, turn and scale that shape. Tests reach the screen through the
 * activity's static fields and check results by drawing the view, or by saving and decoding the
 * MediaStore entry with pixel mapping view points to saved pixels. Other tests cover a new photo
 * from the gallery or camera, the back-press dialogs, the ad banner and an unreadable photo.
 */
package com.bratetia.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratetia.colorsplash.shapeSplash.activity.ShapeSplashActivity;
import com.bratetia.colorsplash.shapeSplash.activity.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeSplashTest {

	/**
	 * Red 220 against blue 40 puts this colour far outside gray(), so near and gray cannot both
	 * pass on one pixel of the photo.
	 */
	static final int PHOTO = Color.rgb(220, 60, 40);
	private ActivityController<ShapeSplashActivity> controller;
	private ShapeSplashActivity activity;
	private TouchImageView image;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		Uri photoUri = TestSupport.savePhoto(photo);
		controller = Robolectric.buildActivity(ShapeSplashActivity.class, new Intent().setData(photoUri)).setup();
		activity = controller.get();
		// Runs the queued main-thread work so the photo is in place before splashImage is read and
		// touched.
		shadowOf(Looper.getMainLooper()).idle();
		image = ShapeSplashActivity.splashImage;
	}

	// taps the list entry showing the resource, found as the adapters lay out the reversed tables
	private void choose(RecyclerView list, int[] group1, int resId) {
		int position = 0;
		while (group1[position] != resId) position++;
		// findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
		// list is scrolled there and the looper idled first.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	// one touch event, each pointer an x, y pair in view pixels
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Each pointer's id equals its index, so an action that names pointer index 1 refers
			// to id 1.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event goes straight to the image, so coordinates are in the image view's own pixels.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// saves through the dialog, checks FinishedWork opens on the new MediaStore entry, reads it back
	private Bitmap save() throws Exception {
		activity.findViewById(R.id.shape_save).performClick();
		// The save button only opens a confirmation dialog, and saving starts from its yes button;
		// the idle runs the queued work before the next activity is looked up.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinishedWork.class.getName(), next.getComponent().getClassName());
		Uri uri = next.getParcelableExtra("imageSaveLocation");
		assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	// the saved photo's pixel under a view point
	private int pixel(Bitmap saved, float x, float y) {
		float[] m = image.matrixValues;
		// Inverts a scale-and-shift matrix, using x scale and shift (entries 0 and 2) and y scale
		// and shift (entries 4 and 5). With m[0] = 2 and m[2] = 10, view x 110 gives column 50.
		// Rotation and skew entries are not used.
		return saved.getPixel((int) ((x - m[2]) / m[0]), (int) ((y - m[5]) / m[4]));
	}

	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 20 && Math.abs(Color.green(color) - Color.green(expected)) < 20
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 20;
	}

	private static boolean gray(int color) {
		// Red and green must each be within 11 of blue; PHOTO fails this by a wide margin.
		return Math.abs(Color.red(color) - Color.blue(color)) < 12 && Math.abs(Color.green(color) - Color.blue(color)) < 12;
	}

	@Test
	public void chosenShapeKeepsThePhotoColourWhereItIsDraggedAndIsSaved() throws Exception {
		choose(ShapeSplashActivity.shapeRecycler, ShapeSplashActivity.shapeIconIds[1], R.drawable.shape_sqaure_small);
		// The drag below moves the shape by w to the right and w/4 up, far enough that the old
		// centre ends outside it.
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f, w = image.bitmapWidth;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + w, y - w / 4);
		touch(MotionEvent.ACTION_UP, x + w, y - w / 4);

		Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view into a bitmap of its own size to read what is on screen before anything
		// is saved.
		image.draw(new Canvas(screen));
		assertTrue(near(screen.getPixel((int) (x + w), (int) (y - w / 4)), PHOTO));
		assertTrue(gray(screen.getPixel((int) x, (int) y)));

		Bitmap saved = save();
		// The saved image is 512 wide although the photo is 80 wide, so pixel() maps through the
		// view matrix instead of assuming the photo's size.
		assertEquals(512, saved.getWidth());
		// A third of w up and to the right of the new centre is still inside the shape; the old
		// centre, and a point half a w to the right of the new centre, are outside it.
		assertTrue(near(pixel(saved, x + w + w / 3, y - w / 4 - w / 3), PHOTO));
		assertTrue(gray(pixel(saved, x, y)));
		assertTrue(gray(pixel(saved, x + w + w / 2, y - w / 4)));
	}

	@Test
	public void colourTintsTheRestAndATurnPinchAndOverlayChangeTheShape() throws Exception {
		choose(ShapeSplashActivity.shapeRecycler, ShapeSplashActivity.shapeIconIds[1], R.drawable.shape_sqaure_small);
		choose(ShapeSplashActivity.colorRecycler, ShapeSplashActivity.colorSwatchIds[1], R.drawable.swatch_red_s);
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f, w = image.bitmapWidth;
		Bitmap saved = save();
		int rest = pixel(saved, x + w, y);
		// With the red swatch, the area outside the shape keeps a red cast more than 30 above
		// blue, instead of plain gray.
		assertTrue(Color.red(rest) > Color.blue(rest) + 30);
		assertTrue(near(pixel(saved, x + w * 0.35f, y + w * 0.35f), PHOTO));

		// two fingers turn by 45 degrees at the same spread
		touch(MotionEvent.ACTION_DOWN, x - 50, y);
		// << binds tighter than |, so this is a pointer-down for index 1, the second finger.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y);
		// 50 * cos 45° = 35.36, so each finger stays 50 from the centre, and the pair turns from
		// level to 45° with the spread still 100.
		touch(MotionEvent.ACTION_MOVE, x - 35.36f, y - 35.36f, x + 35.36f, y + 35.36f);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 35.36f, y - 35.36f, x + 35.36f, y + 35.36f);
		touch(MotionEvent.ACTION_UP, x - 35.36f, y - 35.36f);
		saved = save();
		// After the turn, half a width along the level axis is inside the shape, and the earlier
		// diagonal point is outside, taking the tinted colour read before.
		assertTrue(near(pixel(saved, x + w * 0.5f, y), PHOTO));
		assertTrue(near(pixel(saved, x + w * 0.35f, y + w * 0.35f), rest));

		// spreading the fingers to twice the distance doubles the shape
		touch(MotionEvent.ACTION_DOWN, x - 20, y);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
		// The spread goes from 40 to 80, so bitmapWidth must double, within one pixel.
		touch(MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y);
		assertEquals(2 * w, image.bitmapWidth, 1);
		image.checkBox.performClick();
		saved = save();
		assertTrue(near(pixel(saved, x + w, y), PHOTO));
		// the overlay, the shape's own art, covers its middle
		int art = image.renderSvg(image.getResources(), R.drawable.shape_sqaure_small, 10).getPixel(5, 5);
		assertTrue(near(pixel(saved, x, y), art));
	}

	// the gray level the image shows
	private int shownGray() {
		// The photo is a single colour, so pixel (0, 0) stands for the whole image; a gray pixel's
		// green value serves as its level.
		int color = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		assertTrue(gray(color));
		return Color.green(color);
	}

	@Test
	public void pickOffersGalleryAndCameraAndBackAsksLoveThenRate() throws Exception {
		activity.findViewById(R.id.shape_pick_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Answers request code 1 as granted (0 is PERMISSION_GRANTED), which lets the gallery pick
		// go ahead.
		activity.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{0});
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The pick is wrapped in a chooser, with the GET_CONTENT intent as its EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		int redGray = shownGray();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		Intent picked = new Intent().setData(TestSupport.savePhoto(photo));
		// A cancelled result that still carries data must leave the shown image unchanged.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, picked);
		assertEquals(redGray, shownGray());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();
		// A green photo grays lighter than the red one and a blue photo darker, hence the checks
		// above and below redGray.
		assertTrue(shownGray() > redGray + 50);

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// Robolectric's package manager resolves no intent unless told to, so a camera app is
		// registered for the capture intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		activity.findViewById(R.id.shape_pick_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.bratetia.colorsplash.provider", output.getAuthority());
		photo.eraseColor(Color.BLUE);
		// The test writes the captured photo to the EXTRA_OUTPUT Uri itself and returns null data,
		// so the screen must read the photo from that Uri.
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownGray() < redGray - 50);

		activity.onBackPressed();
		// Yes on the first dialog leads to a second one, and yes there opens the store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.bratetia.colorsplash", market.getDataString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void declinedLoveClosesAndRemovedAdsHideTheBanner() {
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount());
		activity.onBackPressed();
		// Declining the first dialog closes the screen without asking the second question.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		LandingActivity.adRemoved = true;
		// The flag is static, so the same screen reads it again on pause and resume and hides the
		// promo.
		controller.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.promo).getVisibility());
	}

	@Test
	public void unreadablePhotoClosesTheScreen() {
		Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png"));
		// Nothing is written at this path, and the screen is already finishing when setup returns.
		assertTrue(Robolectric.buildActivity(ShapeSplashActivity.class, new Intent().setData(missing)).setup().get().isFinishing());
	}
}
