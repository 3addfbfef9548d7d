/*
 * Shows the saved result image and lets the user share it, rate the app, or close the screen.
 * onCreate reads the image URI and quality from the launching intent's extras and decodes the
 * bitmap once. It routes every share, close and rate control to this activity's onClick. When a
 * network is up and ads are not removed, it waits for the ad container's layout before loading a
 * banner. Share intents carry imageUri, wrapped as a FileProvider URI below Android Q. The
 * Facebook path uses the SDK ShareDialog, whose result returns through onActivityResult into
 * callbackManager.
 */
package com.bratetia.colorsplash;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bratetia.colorsplash.widgets.NativeViewLarge;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class FinishedWork extends Activity implements View.OnClickListener, Animation.AnimationListener {

	RelativeLayout rootLayout;

	NativeViewLarge nativeView;
	ImageView imageView;
	Context context;
	Animation clickAnimation;
	Uri imageUri;
	ImageView facebookIcon;
	ImageView whatsappIcon;
	ImageView instagramIcon;
	ImageView shareAllIcon;
	ShareButton facebookShareButton;
	ImageButton closeButton;
	ImageButton rateButton;
	Bitmap bitmap;
	String quality;
	String saveFolder = Environment.getExternalStorageDirectory().getPath() + "/Color Splash";

	private CallbackManager callbackManager;
	ShareDialog shareDialog;
	ProgressDialog progressDialog;
	/**
	 * Set by onCreate's own enter transition, so onResume applies the slide-back transition only
	 * on later resumes, such as after returning from a share target.
	 */
	boolean firstResume = true;

	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * Guards loadAd so that the global layout listener, which can fire on every layout pass,
	 * requests a banner only once. getAndSet returns the old value, so only the first caller sees
	 * false.
	 */
	private final AtomicBoolean adRequested = new AtomicBoolean(false);

	/**
	 * First step of the rate flow: a title-less dialog that can't be cancelled. Yes leaves for
	 * LandingActivity through showAdThen. No records ColorSplashLove=yes and opens RateDialog.
	 */
	class LoveDialog extends Dialog {
		Context context;

		public LoveDialog(Context context) {
			super(context);
			this.context = context;
		}

		public void show() {
			// requestWindowFeature has to run before any content is set, so show calls it before
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.love_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(view);

			// Once the content view is set, the dialog's findViewById searches the inflated view,
			// so it finds the same widgets as view.findViewById.
			TextView rateTxt = (TextView) findViewById(R.id.keyboardHeading);
			Typeface typeFace = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/OpenSans-Regular.ttf");
			rateTxt.setTypeface(typeFace);

			Button yes = (Button) view.findViewById(R.id.yes);
			Button no = (Button) view.findViewById(R.id.no);

			yes.setTypeface(typeFace);
			no.setTypeface(typeFace);

			TextView rateTxt1 = (TextView) findViewById(R.id.keyboardBody);
			rateTxt1.setTypeface(Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/OpenSans-Light.ttf"));

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					// The dialog closes first. The onComplete handed to showAdThen finishes this
					// activity and, through FLAG_ACTIVITY_CLEAR_TOP, returns to an existing
					// LandingActivity, removing any screens above it.
					LandingActivity.showAdThen(
						new Callback() {
							@Override
							public void onComplete() {
								finish();
								Intent intent = new Intent(context, LandingActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						}
					);
				}
			});

			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					// commit writes synchronously, so the flag is stored before RateDialog opens.
					// The rate button later reads it to skip this dialog.
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putString("ColorSplashLove", "yes")
							.commit();
					showRateDialog();
				}
			});

			super.show();
		}
	}

	public void showRateDialog() {
		new RateDialog(this).show();
	}

	/**
	 * Second step of the rate flow, with the same dialog handling as LoveDialog but the
	 * rate_dialog layout. Yes returns to LandingActivity; No records ColorSplashRate=yes and opens
	 * the app's store page.
	 */
	class RateDialog extends Dialog {
		Context context;

		public RateDialog(Context context) {
			super(context);
			this.context = context;
		}

		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.rate_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(view);

			TextView rateTxt = (TextView) findViewById(R.id.keyboardHeading);
			Typeface typeFace = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/OpenSans-Regular.ttf");
			rateTxt.setTypeface(typeFace);

			Button yes = (Button) view.findViewById(R.id.yes);
			Button no = (Button) view.findViewById(R.id.no);

			yes.setTypeface(typeFace);
			no.setTypeface(typeFace);

			TextView rateTxt1 = (TextView) findViewById(R.id.keyboardBody);
			rateTxt1.setTypeface(Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/OpenSans-Light.ttf"));

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					LandingActivity.showAdThen(
						new Callback() {
							@Override
							public void onComplete() {
								finish();
								Intent intent = new Intent(context, LandingActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						}
					);
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putString("ColorSplashRate", "yes")
							.commit();
					// The market URI needs an installed store app. If none handles it,
					// ActivityNotFoundException is caught and only logged, so the dialog simply
					// closes.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			super.show();
		}
	}

	/**
	 * An app counts as installed when PackageManager returns its info; NameNotFoundException means
	 * it is absent. Here it is called only by the Facebook icon below Android Q.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means no connection at all, so both checks are needed before
		// calling isConnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	private void loadAdIfNeeded() {
		if (!adRequested.getAndSet(true)) {
			loadAd();
		}
	}

	/**
	 * Builds a new banner sized to the current width, replaces anything already in adContainer,
	 * then requests an ad. Reached only through loadAdIfNeeded, which runs after onCreate has
	 * assigned adContainer.
	 */
	private void loadAd() {
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setAdSize(getAdSize());

		adContainer.removeAllViews();
		adContainer.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// progressDialog is only created by a facebook_btn click, so a result reaching a
		// recreated screen finds none.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Hands the result to the SDK so that shareCallback, registered on shareDialog in
		// onCreate, receives the share outcome.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		setContentView(R.layout.activity_finished_work);

		this.context = this;
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		// Both extras are optional here. Without them imageUri and quality stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageUri = (Uri) bundle.get("imageSaveLocation");
			quality = bundle.getString("quality");
		}

		// A failed decode is swallowed and leaves bitmap null, so setImageBitmap then shows no
		// image.
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					imageUri);
		} catch (Exception e) {
		}

		imageView = (ImageView) findViewById(R.id.imageView);
		facebookIcon = (ImageView) findViewById(R.id.facebookIcon);
		facebookShareButton = (ShareButton) findViewById(R.id.facebook_btn);
		whatsappIcon = (ImageView) findViewById(R.id.whatsappIcon);
		instagramIcon = (ImageView) findViewById(R.id.instagramIcon);
		shareAllIcon = (ImageView) findViewById(R.id.shareAllIcon);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		rateButton = (ImageButton) findViewById(R.id.rate);

		clickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);
		clickAnimation.setAnimationListener(this);

		// Created before any share starts, so onActivityResult always has a manager to forward to;
		// it links ShareDialog results to shareCallback.
		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);

		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the image only plays the click animation. The listener methods below are
				// empty, so nothing follows it.
				imageView.startAnimation(clickAnimation);
			}
		});

		facebookIcon.setOnClickListener(this);
		facebookShareButton.setOnClickListener(this);
		whatsappIcon.setOnClickListener(this);
		instagramIcon.setOnClickListener(this);
		shareAllIcon.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);

		if (isNetworkAvailable() && !LandingActivity.adRemoved) {
			final FinishedWork self = this;
			adContainer = findViewById(R.id.adContainer);
			// The banner is loaded once the container has been laid out, so its width is known
			adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				() -> {
					self.loadAdIfNeeded();
				});
		}
	}

	void showLoveDialog() {
		new LoveDialog(this).show();
	}

    /**
     * Returns an anchored adaptive banner size from the window width in dp. From Android R on, the
     * current window bounds replace the display width, which can be narrower in multi-window.
     * Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    public AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            widthPixels = bounds.width();
        }
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

	@Override
	public void onBackPressed() {
		// Back takes the same path as tapping the close button.
		closeButton.performClick();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_finished_work, menu);
		return true;
	}

	@Override
	public void onClick(View view) {

		// Each control registered in onCreate arrives here by view id. Unknown ids fall to default
		// and do nothing.
		switch (view.getId()) {

			case R.id.closeButton :

				if (quality.equals("hq")) {
					finish();
				} else {
					finish();
				}

				break;

			case R.id.rate :

				// Both values default to "no" while the matching dialog is unanswered. The rate
				// button shows LoveDialog first, shows RateDialog once ColorSplashLove is stored,
				// and after ColorSplashRate is stored goes straight back to LandingActivity.
				String loveDia = PreferenceManager.getDefaultSharedPreferences(
						this).getString("ColorSplashLove", "no");
				String rateDia = PreferenceManager.getDefaultSharedPreferences(
						this).getString("ColorSplashRate", "no");

				if (rateDia == "no") {
					if (loveDia == "no") {
						showLoveDialog();
					} else {
						showRateDialog();
					}
				} else {
					LandingActivity.showAdThen(new Callback() {
						@Override
						public void onComplete() {
							Intent intent = new Intent(FinishedWork.this, LandingActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				}

				break;

			case R.id.shareAllIcon :

				shareTo("all");

				break;

			case R.id.instagramIcon :

				try {

					// Below Android Q, imageUri's file path becomes a content URI under the
					// <package>.provider authority; from Q on, imageUri is sent as it is. Any
					// exception, including no activity in the fixed target package, shows the
					// not-installed toast.
					Intent share1 = new Intent();
					share1.setType("image/*");
					share1.setAction(Intent.ACTION_SEND);
					share1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
						share1.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",new File(imageUri.getPath())));
					}else {
						share1.putExtra(Intent.EXTRA_STREAM, imageUri);
					}
					share1.setPackage("com.instagram.android");
					startActivity(share1);

				} catch (Exception e) {
					Toast.makeText(this, "Instagram is not installed!",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.whatsappIcon :

				try {

					// The same intent as the case above, sent to a different fixed package.
					Intent share = new Intent();
					share.setType("image/*");
					share.setAction(Intent.ACTION_SEND);
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
						share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",new File(imageUri.getPath())));
					}else {
						share.putExtra(Intent.EXTRA_STREAM, imageUri);
					}
					share.setPackage("com.whatsapp");
					startActivity(share);

				} catch (Exception e) {
					Toast.makeText(this, "WhatsApp is not installed!",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.facebookIcon :
				// Below Android Q, the app must be found installed before sharing goes ahead. From
				// Q on, the click always proceeds, and shareOnFacebook reports any failure itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
					if (isPackageInstalled("com.facebook.katana")) {
						// performClick goes to the facebook_btn case, which shows the spinner and
						// starts the share.
						facebookShareButton.performClick();
					}
					else{
						Toast.makeText(context, "Facebook App is not installed", Toast.LENGTH_LONG).show();
					}
				}else {
					facebookShareButton.performClick();
				}
			break;

			case R.id.facebook_btn :
				// The spinner is shown before the share dialog opens. It is dismissed in
				// onActivityResult, or by shareOnFacebook if the dialog fails to show.
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
				shareOnFacebook();
				break;

			default :

				break;
		}

	}

	/**
	 * A field initializer, so it exists before onCreate registers it on shareDialog. Each outcome
	 * (cancel, error or success) is only logged.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.wtf("fb", "Sharing cancelled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.wtf("fb", error.getMessage());
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			handleShareSuccess(result);
		}

		public void handleShareSuccess(Sharer.Result result) {
			Log.wtf("fb", "Successfully posted");
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Do the sharing to the apps..
	 * */
	void shareTo(String packageName) {
		try {
			Intent share2 = new Intent(android.content.Intent.ACTION_SEND);
			share2.setType("image/jpeg");

			if (packageName != "all")
				share2.setPackage(packageName);

			// One specific target package gets its own version of the text; every other target
			// gets the plain text below.
			if (packageName.equals("com.twitter.android")) {
				share2.putExtra(
						Intent.EXTRA_TEXT,
						"Using \uD835\uDC02\uD835\uDC28\uD835\uDC25\uD835\uDC28\uD835\uDC2B "+
								"\uD835\uDC12\uD835\uDC29\uD835\uDC25\uD835\uDC1A\uD835\uDC2C\uD835\uDC21 "+
								"\uD835\uDC04\uD835\uDC1F\uD835\uDC1F\uD835\uDC1E\uD835\uDC1C\uD835\uDC2D "+
								"\uD835\uDC0F\uD835\uDC21\uD835\uDC28\uD835\uDC2D\uD835\uDC28 \uD835\uDC04\uD835\uDC1D"+
								"\uD835\uDC22\uD835\uDC2D App.\n Android App Link: https://tinyurl.com/m2zap2w" +
								" \n #ColorSplash #ColorSplashEffect");
			} else {
				share2.putExtra(
						Intent.EXTRA_TEXT,
						"Using Color Splash Effect photo edit "
								+ "App.\n Android App Link: https://tinyurl.com/m2zap2w" +
								" \n #ColorSplash #ColorSplashEffect");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
				share2.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",new File(imageUri.getPath())));
			}else {
				share2.putExtra(Intent.EXTRA_STREAM, imageUri);
			}

			// The read grant lets the receiving app open the content URI it is handed.
			share2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// When no activity resolves the intent, the method returns without telling the user.
			if (share2.resolveActivity(getApplicationContext()
					.getPackageManager()) != null) {
				startActivity(Intent.createChooser(share2, "Share Image"));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

		} catch (Exception e) {
			// Any failure, such as a null imageUri or a path outside the provider's configured
			// roots, is only logged with its stack frames.
			e.printStackTrace();
			for (StackTraceElement element : e.getStackTrace()) {
				Log.wtf("trace", element.toString());
			}
		}
	}

	/**
	 * Shares the decoded bitmap, not the URI, as a single-photo post through the SDK dialog. It
	 * expects the facebook_btn case to have created progressDialog first.
	 */
	public void shareOnFacebook() {
		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.setCaption("color splash effect")
				.build();

		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();

		try {
			shareDialog.show(content);
		} catch (Exception e) {
			// The dialog failed to show: the caller's spinner closes and the user is told.
			progressDialog.dismiss();
			Toast.makeText(this, "Couldn't share on Facebook!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the views that load ads before the activity is torn down.
		if (nativeView != null) {
			nativeView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pauses the banner while the screen is hidden; onResume resumes it. The null check covers
		// the time before the first layout pass and sessions where no ad was requested.
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Skipped only on the first resume, since onCreate has already applied the forward
		// transition.
		if(!firstResume){
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			firstResume = false;
		}

		super.onResume();

		if (LandingActivity.adRemoved) {
			// Once ads are removed, this hides rootLayout, the banner area around the ad
			// container; the image and the share buttons stay.
			rootLayout.setVisibility(View.GONE);
		}
		// Needed because the banner is created only after layout and never when ads are off, so
		// adView can still be null here.
		if (adView != null) {
			adView.resume();
		}
	}
}
