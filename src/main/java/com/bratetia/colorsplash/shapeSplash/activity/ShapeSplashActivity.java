/*
 * Shows a grayscale copy of an image and lets the user bring color back through a shape mask
 * picked from two horizontal lists, then saves the result as a JPEG. onCreate wires the buttons
 * and lists, fills the resource id tables, and loads the image from the launching intent's data
 * URI, closing when there is none. New camera or gallery images come back through onActivityResult
 * into loadImage. Bitmaps, sizes, id tables, recyclers, the color adapter and splashImage are
 * public static, so they are shared across instances and open to other classes. Saving runs
 * through SaveDialog, a write-permission check below Android Q, saveImage, then FinishedWork after
 * LandingActivity's ad callback.
 */
package com.bratetia.colorsplash.shapeSplash.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetia.colorsplash.Callback;
import com.bratetia.colorsplash.FinishedWork;
import com.bratetia.colorsplash.LandingActivity;
import com.bratetia.colorsplash.MediaScanner;
import com.bratetia.colorsplash.PermissionHelper;
import com.bratetia.colorsplash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.ColorAdapter;
import adapter.ShapeAdapter;
import util.BitmapLoader;

public class ShapeSplashActivity extends Activity implements OnClickListener {
	/**
	 * screenWidth comes from the display in onCreate, and bitmapWidth and bitmapHeight from the
	 * bitmap loaded in loadImage. composeResultBitmap reads them to map screen positions onto the
	 * bitmap.
	 */
	public static int screenWidth, bitmapWidth, bitmapHeight, spareInt;
	/**
	 * originalBitmap is the loaded color image. grayscaleBitmap is its desaturated copy, which is
	 * the image the view displays.
	 */
	public static Bitmap originalBitmap, grayscaleBitmap;
	public static LinearLayoutManager shapeLayoutManager, colorLayoutManager;
	/**
	 * Each table has two rows, index 0 and 1, one row per set. Rows of the shape, swatch and label
	 * tables hold 9 and 16 entries. initIdTables fills and then reverses them.
	 */
	public static int[] primaryIds = new int[2];
	public static int[] secondaryIds = new int[2];
	public static int[][] colorSwatchIds = new int[2][];
	/**
	 * colorSwatchIds and labelStringIds are parallel: entry k of a swatch row and entry k of the
	 * same label row name one color.
	 */
	public static int[][] shapeIconIds = new int[2][];
	public static int[][] labelStringIds = new int[2][];
	public static RecyclerView shapeRecycler, colorRecycler;
	public static TouchImageView splashImage;

	/**
	 * adView stays null until loadAd runs, so the lifecycle methods check it before forwarding.
	 * adFrame is assigned only when an ad is wanted.
	 */
	private @Nullable AdView adView;
	private @Nullable FrameLayout adFrame;
	/**
	 * The global layout listener fires on every layout pass. This flag lets only the first pass
	 * request an ad.
	 */
	private final AtomicBoolean adRequested = new AtomicBoolean(false);

	LinearLayout promoLayout;
	ImageButton pickButton, saveButton, backButton;
	/**
	 * onActivityResult tells a camera result from a gallery result by these codes. Code 0 takes
	 * outputUri, and any other code takes the intent's data.
	 */
	private int cameraRequestCode = 0, galleryRequestCode = 1;
	Uri inputUri;
	String savedFilePath;
	/**
	 * This is the public Pictures/Color Splash folder used by the pre-Q save path. The initial
	 * tempFile and outputUri are replaced by startCameraCapture before any capture is launched.
	 */
	String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/Color Splash";
	File tempFile = new File(saveDirectory, System.currentTimeMillis()+".jpg");
	Uri outputUri = Uri.fromFile(tempFile);

	ShapeAdapter shapeAdapter;
	public static ColorAdapter colorAdapter;
	/**
	 * The first onResume follows onCreate's own open transition, so only later resumes swap in the
	 * slide animation.
	 */
	boolean firstResume = true;
	Context activityContext;

	private void showImageSourceDialog() {
		new ImageSourceDialog(activityContext).show();
	}

	/**
	 * Rows are allocated fresh on each call. A second run therefore reverses new data instead of
	 * undoing an earlier reversal, and the final order is the same every time.
	 */
	private void initIdTables() {
		primaryIds[0] = R.drawable.icon_promo;
		primaryIds[1] = R.drawable.icon_find;

		secondaryIds[0] = R.drawable.icon_theme;
		secondaryIds[1] = R.drawable.icon_pallete;

		shapeIconIds[0] = new int[9];
		colorSwatchIds[0] = new int[9];
		labelStringIds[0] = new int[9];

		shapeIconIds[1] = new int[16];
		colorSwatchIds[1] = new int[16];
		labelStringIds[1] = new int[16];

		shapeIconIds[0][0] = R.drawable.shape_swirl;
		shapeIconIds[0][1] = R.drawable.shape_arrows;
		shapeIconIds[0][2] = R.drawable.shape_star_alt;
		shapeIconIds[0][3] = R.drawable.shape_banner;
		shapeIconIds[0][4] = R.drawable.shape_flowers;
		shapeIconIds[0][5] = R.drawable.shape_peacock;
		shapeIconIds[0][6] = R.drawable.shape_triangles;
		shapeIconIds[0][7] = R.drawable.shape_wings;
		shapeIconIds[0][8] = R.drawable.shape_roundswirl;

		shapeIconIds[1][0] = R.drawable.shape_bolt;
		shapeIconIds[1][1] = R.drawable.shape_triangle_small;
		shapeIconIds[1][2] = R.drawable.shape_heart;
		shapeIconIds[1][3] = R.drawable.shape_round_single;
		shapeIconIds[1][4] = R.drawable.shape_sqaure_small;
		shapeIconIds[1][5] = R.drawable.shape_daimond;
		shapeIconIds[1][6] = R.drawable.shape_star;
		shapeIconIds[1][7] = R.drawable.shape_squareround_small;
		shapeIconIds[1][8] = R.drawable.shape_cloud;
		shapeIconIds[1][9] = R.drawable.shape_bolt_grid;
		shapeIconIds[1][10] = R.drawable.shape_sqaure_grid;
		shapeIconIds[1][11] = R.drawable.shape_square_smallround;
		shapeIconIds[1][12] = R.drawable.shape_round_grid;
		shapeIconIds[1][13] = R.drawable.shape_rhombus;
		shapeIconIds[1][14] = R.drawable.shape_triangle_grid;
		shapeIconIds[1][15] = R.drawable.shape_bolt_small;

		colorSwatchIds[0][0] = R.drawable.swatch_blue_s;
		colorSwatchIds[0][1] = R.drawable.swatch_indigo_s;
		colorSwatchIds[0][2] = R.drawable.swatch_light_blue_s;
		colorSwatchIds[0][3] = R.drawable.swatch_dark_blue_s;
		colorSwatchIds[0][4] = R.drawable.swatch_light_green_s;
		colorSwatchIds[0][5] = R.drawable.swatch_green_s;
		colorSwatchIds[0][6] = R.drawable.swatch_dark_green_s;
		colorSwatchIds[0][7] = R.drawable.swatch_yellow_s;
		colorSwatchIds[0][8] = R.drawable.swatch_cyan_s;

		colorSwatchIds[1][0] = R.drawable.swatch_brown_s;
		colorSwatchIds[1][1] = R.drawable.swatch_yellow_dark_s;
		colorSwatchIds[1][2] = R.drawable.swatch_purple_s;
		colorSwatchIds[1][3] = R.drawable.swatch_black_s;
		colorSwatchIds[1][4] = R.drawable.swatch_grey_s;
		colorSwatchIds[1][5] = R.drawable.swatch_darker_grey_s;
		colorSwatchIds[1][6] = R.drawable.swatch_dark_grey_s;
		colorSwatchIds[1][7] = R.drawable.swatch_lilac_s;
		colorSwatchIds[1][8] = R.drawable.swatch_pink_s;
		colorSwatchIds[1][9] = R.drawable.swatch_dark_brown_s;
		colorSwatchIds[1][10] = R.drawable.swatch_light_grey_s;
		colorSwatchIds[1][11] = R.drawable.swatch_orange_s;
		colorSwatchIds[1][12] = R.drawable.swatch_red_s;
		colorSwatchIds[1][13] = R.drawable.swatch_red_dark_s;
		colorSwatchIds[1][14] = R.drawable.swatch_magenta_s;
		colorSwatchIds[1][15] = R.drawable.swatch_revlon_s;

		labelStringIds[0][0] = R.string.swatch_blue;
		labelStringIds[0][1] = R.string.swatch_navy;
		labelStringIds[0][2] = R.string.swatch_lightblue;
		labelStringIds[0][3] = R.string.swatch_darkcyan;
		labelStringIds[0][4] = R.string.swatch_lightgreen;
		labelStringIds[0][5] = R.string.swatch_forestgreen;
		labelStringIds[0][6] = R.string.swatch_darkgreen;
		labelStringIds[0][7] = R.string.swatch_yellow;
		labelStringIds[0][8] = R.string.swatch_aqua;

		labelStringIds[1][0] = R.string.swatch_brown;
		labelStringIds[1][1] = R.string.swatch_orangebrown;
		labelStringIds[1][2] = R.string.swatch_purple;
		labelStringIds[1][3] = R.string.swatch_black;
		labelStringIds[1][4] = R.string.swatch_grey;
		labelStringIds[1][5] = R.string.swatch_slate;
		labelStringIds[1][6] = R.string.swatch_darkgrey;
		labelStringIds[1][7] = R.string.swatch_lilac;
		labelStringIds[1][8] = R.string.swatch_pink;
		labelStringIds[1][9] = R.string.swatch_auburn;
		labelStringIds[1][10] = R.string.swatch_lightgrey;
		labelStringIds[1][11] = R.string.swatch_orange;
		labelStringIds[1][12] = R.string.swatch_rust;
		labelStringIds[1][13] = R.string.swatch_crimson;
		labelStringIds[1][14] = R.string.swatch_magenta;
		labelStringIds[1][15] = R.string.swatch_revlon;

		// Each swatch row is reversed together with its label row, so pairs stay aligned. After
		// reversal, row 1 index 0 is swatch_revlon_s with swatch_revlon, and row 0 index 0 is
		// swatch_cyan_s with swatch_aqua.
		reverseArray(shapeIconIds[0]);
		reverseArray(shapeIconIds[1]);

		reverseArray(colorSwatchIds[0]);
		reverseArray(labelStringIds[0]);

		reverseArray(colorSwatchIds[1]);
		reverseArray(labelStringIds[1]);

		reverseArray(primaryIds);
		reverseArray(secondaryIds);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			loadImage(reqCode == cameraRequestCode ? outputUri : data.getData());
		}
	}

	@Override
	public void onBackPressed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lovePref = prefs.getString("ColorSplashLove", "no");
		if (prefs.getString("ColorSplashRate", "no") == "no") {
			if(lovePref=="no") showLoveDialog();
			else showRateDialog();
		}
		else finish();
	}

	@Override
	public void onClick(View view) {
		// This dispatches the three buttons registered in onCreate. Other ids fall through and do
		// nothing.
		switch (view.getId()) {

			case R.id.shape_pick_image:
				showImageSourceDialog();
				break;

			case R.id.shape_save:
				SaveDialog sd = new SaveDialog(activityContext);
				sd.show();
				break;

			case R.id.shape_back:
				onBackPressed();
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_next);
		setContentView(R.layout.activity_shape_splash);

		activityContext = this;

		promoLayout = (LinearLayout) findViewById(R.id.promo);
		pickButton = (ImageButton) findViewById(R.id.shape_pick_image);
		saveButton = (ImageButton) findViewById(R.id.shape_save);
		backButton = (ImageButton) findViewById(R.id.shape_back);

		pickButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Width in pixels. composeResultBitmap divides by it for images wider than tall.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		// The id tables are filled before the adapters are constructed and before any image loads.
		initIdTables();

		shapeRecycler = (RecyclerView) findViewById(R.id.shape_type_list);
		colorRecycler = (RecyclerView) findViewById(R.id.color_type_list);

		shapeRecycler.hasFixedSize();
		colorRecycler.hasFixedSize();

		shapeAdapter = new ShapeAdapter(this, shapeRecycler);
		colorAdapter = new ColorAdapter(this, colorRecycler);
		// The true argument reverses the layout, so position 0 sits at the far end of the
		// horizontal list. setStackFromEnd makes the items fill from that end.
		shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
		shapeLayoutManager.setStackFromEnd(true);
		shapeRecycler.setLayoutManager(shapeLayoutManager);
		shapeRecycler.setAdapter(shapeAdapter);

		colorLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
		colorLayoutManager.setStackFromEnd(true);
		colorRecycler.setLayoutManager(colorLayoutManager);
		colorRecycler.setAdapter(colorAdapter);

		Intent i = this.getIntent();
		inputUri = i.getData();
		// finish() does not stop onCreate, so the return keeps loadImage and the ad setup from
		// running without an image.
		if(inputUri==null) {
			finish();
			return;
		}
		loadImage(inputUri);

		// The ad is requested from the layout listener rather than directly, so the frame has been
		// laid out when loadAdOnce runs. Without a connection, or with ads removed, adFrame stays
		// null and no AdView is ever made.
		if (isNetworkAvailable() && !LandingActivity.adRemoved) {
			adFrame = findViewById(R.id.ad_view_container);
			adFrame.getViewTreeObserver()
				.addOnGlobalLayoutListener(() -> loadAdOnce());
		}
	}

	/**
	 * loadImage loads the bitmap, shows its grayscale copy, and sizes a fresh mask to it. The
	 * remaining view setup is posted to run afterwards. The checkbox listener only redraws the
	 * view, which reads the checkbox state itself.
	 */
	private void loadImage(Uri imageUri) {
		try {
			// The loader is given 512 as its size limit. If loading throws, originalBitmap keeps
			// whatever value it held before. That value is no image of this screen's when the
			// incoming image fails, so the activity then closes as without a URI.
			originalBitmap = BitmapLoader.loadScaledBitmap(imageUri, 512, this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.wtf("bitmap problem", "malformed bitmap");
			if (imageUri.equals(inputUri)) {
				finish();
				return;
			}
		}
		splashImage = (TouchImageView) findViewById(R.id.shape_splash_image);
		splashImage.checkBox = (CheckBox) findViewById(R.id.shape_checkbox);
		splashImage.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				splashImage.invalidate();
			}
		});
		// The shape position starts far outside any image until the user moves it.
		splashImage.translation = new PointF(-5000, -5000);
		grayscaleBitmap = toGrayscale(originalBitmap);
		bitmapWidth = originalBitmap.getWidth();
		bitmapHeight = originalBitmap.getHeight();
		// ALPHA_8 stores only one alpha byte per pixel, enough for a mask the same size as the
		// bitmap.
		splashImage.tempMask = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
		splashImage.setImageBitmap(grayscaleBitmap);

		// post queues these steps on the view's message queue, so they run after the current UI
		// work, once the grayscale image has been set.
		splashImage.post(new Runnable() {
			@Override
			public void run() {
				splashImage.showFirst = false;
				colorAdapter.notifyDataSetChanged();
				splashImage.initBitmaps();
				splashImage.variantIndex = -1;
				splashImage.invalidate();
			}
		});
	}

	/**
	 * isNetworkAvailable is true only when an active network exists and reports connected. A null
	 * network info means there is no network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * getAndSet flips the flag atomically and returns the old value, so only the first caller gets
	 * false and loads the ad.
	 */
	private void loadAdOnce() {
		if (!adRequested.getAndSet(true)) {
			loadAd();
		}
	}

	/**
	 * adFrame is set here, because this runs only from the listener attached after adFrame was
	 * assigned. removeAllViews clears the frame before the new AdView goes in.
	 */
	private void loadAd() {
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setAdSize(getAdSize());
		adFrame.removeAllViews();
		adFrame.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// The ad is destroyed before super so its resources go with the activity.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					startGalleryPick();
				}
				return;
			}
			case 2: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					startCameraCapture();
				}
				return;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveImage();
				}
				return;
			}
		}


	}

	private String pendingSource;

	/**
	 * The temp file goes in the app's own external Pictures folder. createTempFile adds a unique
	 * part to the millisecond prefix, so repeated captures do not collide.
	 */
	private void startCameraCapture() {
		String imageFileName = System.currentTimeMillis() + "";
		File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		try {
			tempFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		} catch (IOException e) {
			e.printStackTrace();
			// Without a file there is nowhere for the camera to write, so no capture is started.
			return;
		}

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app gets a content URI from the FileProvider whose authority is the package
		// name plus ".provider". outputUri keeps it for onActivityResult.
		outputUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", tempFile);

		i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		// The capture starts only if some app resolves the intent. Otherwise nothing happens and
		// no message is shown.
		if (i.resolveActivity(getApplicationContext().getPackageManager()) != null) {
			startActivityForResult(i, cameraRequestCode);
			overridePendingTransition(R.anim.open_next, R.anim.close_next);
		}
	}

	/**
	 * startGalleryPick asks any app for an image of any type through a chooser. The picked URI
	 * returns in the result's data under galleryRequestCode.
	 */
	private void startGalleryPick() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(i, "Select File"), galleryRequestCode);
		overridePendingTransition(R.anim.open_next, R.anim.close_next);
	}

	@Override
	protected void onResume() {
		if (!firstResume) {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			firstResume = false;
		}
		super.onResume();
		// This check runs on every resume, so the promo hides even when ads were removed on
		// another screen.
		if (LandingActivity.adRemoved) promoLayout.setVisibility(View.GONE);
		if (adView != null) adView.resume();
	}

	/**
	 * saveImage composes the output once and then writes it one of two ways. On Q and later it
	 * goes through MediaStore. Earlier versions write a file directly and ask the media scanner to
	 * index it. Either path opens FinishedWork with the saved location only after
	 * LandingActivity.showAdThen calls back.
	 */
	void saveImage() {
		prepareSave();
		Uri imageSaveUri;
		final String imageFileName = System.currentTimeMillis() + ".jpg";

		Bitmap screenshot = composeResultBitmap();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// This local relative path shadows the absolute saveDirectory field. MediaStore
			// expects a path relative to shared storage on this branch.
			String saveDirectory = Environment.DIRECTORY_PICTURES+File.separator+"Color Splash";
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDirectory);
			ContentResolver resolver = getContentResolver();

			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try {
				// A null insert result or a failed compress both go to the catch, which frees the
				// bitmap, drops the record and tells the user, so FinishedWork is not opened.
				if (uri == null) {
					throw new IOException("Failed to create new MediaStore record.");
				}

				// try-with-resources closes the stream even when compress fails. JPEG quality is
				// 90 here and 100 on the older path.
				try (OutputStream os = resolver.openOutputStream(uri)) {
					if (!screenshot.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("Failed to save bitmap.");
					os.flush();
				}

				// The bitmap is no longer needed once the bytes are written, and recycling frees
				// its pixels before the ad and next screen.
				screenshot.recycle();

				Intent intent = new Intent(this, FinishedWork.class);
				// FinishedWork receives the MediaStore content URI on this path and a file URI on
				// the older one.
				intent.putExtra("imageSaveLocation", uri);
				intent.putExtra("quality", "normal");

				LandingActivity.showAdThen(new Callback() {
					@Override
					public void onComplete() {
						startActivity(intent);
					}
				});


			} catch (IOException e) {
				screenshot.recycle();
				if (uri != null) resolver.delete(uri, null, null);
				Toast.makeText(this, "Couldn't save the image!", Toast.LENGTH_SHORT).show();
			}


		} else {
			// savedFilePath keeps the full path, such as ".../Pictures/Color Splash/<millis>.jpg",
			// for the media scanner below.
			savedFilePath = saveDirectory + "/" + imageFileName;
			File folder = new File(saveDirectory);

			//make the directory if it doesn't exist
			folder.mkdirs();

			//file "savedFilePath" will be saved in folder "saveDirectory"
			File imageFile = new File(savedFilePath);
			// A file with the same name is removed first, so the new JPEG does not mix with old
			// bytes.
			if (imageFile.exists()) imageFile.delete();

			try (FileOutputStream fout = new FileOutputStream(imageFile)) {
				if (!screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fout)) throw new IOException("Failed to save bitmap.");
				splashImage.destroyDrawingCache();
				fout.flush();

				screenshot.recycle();

			} catch (Exception e) {
				e.printStackTrace();
				screenshot.recycle();
				// A partial file would open as a broken image; without it nothing opens.
				imageFile.delete();
			}

			// The file's existence decides success. A failed write deletes it above, so no result
			// screen opens.
			boolean exists = imageFile.exists();

			if (exists) {
				imageSaveUri = Uri.fromFile(imageFile);
				// MediaScanner is given the path and its own connection before connect, so the new
				// file can be indexed and show up in galleries.
				MediaScanner mediaScanner = new MediaScanner(savedFilePath);
				MediaScannerConnection m = new MediaScannerConnection(this, mediaScanner);
				mediaScanner.setConnection(m);
				m.connect();

				Intent i = new Intent(this, FinishedWork.class);
				i.putExtra("imageSaveLocation", imageSaveUri);
				i.putExtra("quality", "normal");

				LandingActivity.showAdThen(new Callback() {
					@Override
					public void onComplete() {
						startActivity(i);
					}
				});

			}

		}

	}

	/**
	 * A saturation of 0 in the color matrix turns every pixel to gray as it is drawn. The result
	 * is a new ARGB_4444 bitmap of the same size, at 2 bytes per pixel, and the input is left
	 * untouched.
	 */
	public Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	void showLoveDialog() {
		LoveDialog ld = new LoveDialog(this);
		ld.show();
	}

	public void showRateDialog() {
		RateDialog rd = new RateDialog(this);
		rd.show();
	}

	void prepareSave() {
		//nothing to do
	}

	Bitmap composeResultBitmap() {
		Bitmap bmpOriginal = ((BitmapDrawable) splashImage.getDrawable()).getBitmap();
		// The view's bitmap is copied to a mutable ARGB_8888 bitmap so a Canvas can draw on it
		// without changing what the view shows.
		Bitmap bmpReference = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmpReference);
		// A new blank mask replaces the view's tempMask, so nothing drawn earlier ends up in the
		// saved image.
		splashImage.tempMask = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
		Canvas tempCanvas = new Canvas(splashImage.tempMask);
		Matrix maskMatrix = new Matrix();
		float scale;

		// maps the on-screen shape position onto the full-size bitmap
		if (bitmapWidth > bitmapHeight) {
			// Example: a 512x384 bitmap on a 1080-pixel-wide screen gives scale 512/1080, about
			// 0.474. A 384x512 bitmap in a view 1600 pixels tall gives 512/1600 = 0.32.
			scale = bitmapWidth / (float) screenWidth;
		} else {
			scale = bitmapHeight / (float) splashImage.getHeight();
		}

		maskMatrix.setScale(scale, scale);
		// The shape is rotated about the center of its scaled square, whose side is scale times
		// splashImage.bitmapWidth.
		maskMatrix.postRotate(splashImage.rotation, scale * splashImage.bitmapWidth / 2, scale * splashImage.bitmapWidth / 2);
		// Subtracting the image translation and dividing by the image scale turns the on-screen
		// position into bitmap coordinates. Half the scaled shape side is then subtracted to
		// center the shape there. Example: x 600, MTRANS_X 40 and MSCALE_X 2 give (600 - 40) / 2 =
		// 280.
		maskMatrix.postTranslate((splashImage.translation.x - splashImage.matrixValues[Matrix.MTRANS_X]) / splashImage.matrixValues[Matrix.MSCALE_X] - scale * splashImage.bitmapWidth / 2, (splashImage.translation.y - splashImage.matrixValues[Matrix.MTRANS_Y]) / splashImage.matrixValues[Matrix.MSCALE_Y] - scale * splashImage.bitmapWidth / 2);
		tempCanvas.drawBitmap(splashImage.maskBitmap, maskMatrix, null);
		// The filled mask is drawn over the gray copy with the view's own paint, so the saved
		// image follows the view's drawing setup.
		canvas.drawBitmap(splashImage.tempMask, 0, 0, splashImage.paint);

		if (splashImage.checkBox.isChecked()) {
			// When the box is ticked, the overlay is rendered at the scaled shape size. It is then
			// placed at the same centered offset as the mask, without rotation.
			splashImage.overlayBitmap = splashImage.renderSvg(splashImage.getResources(), splashImage.overlayResId, (int) (scale * splashImage.bitmapWidth));
			Matrix overlayMatrix = new Matrix();
			overlayMatrix.postTranslate((splashImage.translation.x - splashImage.matrixValues[Matrix.MTRANS_X]) / splashImage.matrixValues[Matrix.MSCALE_X] - scale * splashImage.bitmapWidth / 2, (splashImage.translation.y - splashImage.matrixValues[Matrix.MTRANS_Y]) / splashImage.matrixValues[Matrix.MSCALE_Y] - scale * splashImage.bitmapWidth / 2);
			canvas.drawBitmap(splashImage.overlayBitmap, overlayMatrix, null);
		}
		return bmpReference;
	}

	/**
	 * reverseArray swaps pairs from both ends toward the middle. Length 9 swaps 4 pairs and leaves
	 * index 4 in place. Lengths 0 and 1 do nothing.
	 */
	void reverseArray(int[] intArray) {
		for (int i = 0; i < (intArray.length) / 2; i++) {
			int temp = intArray[i];
			intArray[i] = intArray[intArray.length - i - 1];
			intArray[intArray.length - i - 1] = temp;
		}
	}

	/**
	 * LoveDialog cannot be canceled, so the user must pick a button. No shows an ad and then
	 * closes the activity. Yes stores the love answer and opens the rate dialog.
	 */
	class LoveDialog extends Dialog {
		Context context;

		public LoveDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			// The no-title feature must be requested before setContentView, so it comes first in
			// show.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);

			View dv = inflater.inflate(R.layout.love_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(dv);

			// findViewById on the dialog works only after setContentView has attached the inflated
			// view.
			TextView tv1 = (TextView) findViewById(R.id.keyboardHeading);

			Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
			Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");

			tv1.setTypeface(tfRegular);

			Button yesbtn = (Button) dv.findViewById(R.id.yes);
			Button nobtn = (Button) dv.findViewById(R.id.no);

			yesbtn.setTypeface(tfRegular);
			nobtn.setTypeface(tfRegular);

			tv1 = (TextView) findViewById(R.id.keyboardBody);
			tv1.setTypeface(tfLight);

			nobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					LandingActivity.showAdThen(new Callback() {
						@Override
						public void onComplete() {
							finish();
						}
					});
				}
			});
			yesbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// commit writes synchronously, so the next back press already reads "yes" and
					// skips this dialog.
					prefs.edit().putString("ColorSplashLove", "yes").commit();
					showRateDialog();
				}
			});

			super.show();
		}
	}

	/**
	 * RateDialog stores the rate answer before leaving, so later back presses finish at once. No
	 * shows an ad and then closes the activity.
	 */
	class RateDialog extends Dialog {
		Context context;

		public RateDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dv = inflater.inflate(R.layout.rate_dialog, null);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			super.setContentView(dv);

			TextView tv1 = (TextView) findViewById(R.id.keyboardHeading);

			Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
			Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");

			tv1.setTypeface(tfRegular);

			Button yesbtn = (Button) dv.findViewById(R.id.yes);
			Button nobtn = (Button) dv.findViewById(R.id.no);

			yesbtn.setTypeface(tfRegular);
			nobtn.setTypeface(tfRegular);

			tv1 = (TextView) findViewById(R.id.keyboardBody);
			tv1.setTypeface(tfLight);

			nobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					LandingActivity.showAdThen(new Callback() {
						@Override
						public void onComplete() {
							finish();
						}
					});
				}
			});

			yesbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					prefs.edit().putString("ColorSplashRate", "yes").commit();
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
						// With no app for the market scheme, startActivity throws. The catch only
						// logs it, and the stored answer still stands.
						overridePendingTransition(R.anim.open_next, R.anim.close_next);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			super.show();
		}
	}

	/**
	 * SaveDialog saves at once on Q and later. Below Q, saveImage runs here only if write
	 * permission is already held. Otherwise onRequestPermissionsResult runs it under code 3 once
	 * the user grants. The dialog is dismissed on either path.
	 */
	class SaveDialog extends Dialog {
		Context context;

		public SaveDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dv = inflater.inflate(R.layout.save_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);
			super.setContentView(dv);

			TextView tv1 = (TextView) findViewById(R.id.dialog_title);

			Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
			Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");

			tv1.setTypeface(tfRegular);

			Button savebtn = dv.findViewById(R.id.dialog_button_yes);
			Button cancelbtn = dv.findViewById(R.id.dialog_button_no);

			savebtn.setTypeface(tfRegular);
			cancelbtn.setTypeface(tfRegular);

			tv1 = findViewById(R.id.dialog_text_view_1);
			tv1.setTypeface(tfLight);

			RadioButton normalRadio = dv.findViewById(R.id.save_normal_radio);
			RadioButton minimalRadio = dv.findViewById(R.id.save_min_radio);

			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			savebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						boolean pgranted = PermissionHelper.checkWritePermission(ShapeSplashActivity.this, 3);
						if (pgranted) saveImage();
					} else {
						saveImage();
					}
					dismiss();
				}
			});

			super.show();
		}
	}

	/**
	 * getAdSize takes the window width from window metrics on API 30 and later, and the display
	 * width otherwise, then converts it to dp for an adaptive banner. Example: 1080 px at density
	 * 2.625 gives 411 dp.
	 */
	public AdSize getAdSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int adWidthPixels = displayMetrics.widthPixels;
		int adWidth;
		if (Build.VERSION.SDK_INT >= 30) {
			adWidth = (int)(getWindowManager().getCurrentWindowMetrics().getBounds().width());
		} else {
			adWidth = adWidthPixels;
		}
		float density = displayMetrics.density;
		int adWidthDp = (int) (adWidth / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
	}

	/**
	 * ImageSourceDialog offers two sources. Gallery needs read permission under code 1: if it is
	 * already held the picker opens now, and otherwise onRequestPermissionsResult opens it after a
	 * grant. Camera starts capture directly.
	 */
	class ImageSourceDialog extends Dialog {
		Context context;

		public ImageSourceDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dv = inflater.inflate(R.layout.image_source_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);
			super.setContentView(dv);

			TextView tv1 = (TextView) findViewById(R.id.image_source_title);

			Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
			Typeface tfLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");

			tv1.setTypeface(tfRegular);

			Button cancelbtn = dv.findViewById(R.id.no);
			cancelbtn.setTypeface(tfRegular);

			TextView tv2 = (TextView) findViewById(R.id.galleryText);
			TextView tv3 = (TextView) findViewById(R.id.cameraText);
			tv2.setTypeface(tfLight);
			tv3.setTypeface(tfLight);
			LinearLayout galleryOption = dv.findViewById(R.id.gallery);
			LinearLayout cameraOption = dv.findViewById(R.id.camera);

			galleryOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean galleryReadGranted = PermissionHelper.checkReadPermission(context, 1);
					pendingSource = "Choose from Gallery";
					if (galleryReadGranted) {
						startGalleryPick();
					}

					dismiss();
				}
			});

			cameraOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingSource = "Take Photo";
					startCameraCapture();
					dismiss();
				}
			});

			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			super.show();
		}
	}
}
