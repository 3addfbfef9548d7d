/*
 * Serves as the app's home screen: it sends the user through an image picker and a crop screen
 * into one of two editors, lists promoted apps in a paged view, and offers drawer actions for
 * rating, sharing, the intro and a purchase. Play Billing connects in onCreate; on success it
 * loads product details and replays owned purchases through handlePurchase, which sets the static
 * adRemoved and hdUnlocked flags that the interstitial code reads. The static currentActivity, set
 * in onCreate, lets the static showAdThen reach an instance. Back presses walk a chain of love,
 * rate and exit dialogs whose progress is kept in default shared preferences.
 */
package com.bratetia.colorsplash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bratetia.colorsplash.shapeSplash.activity.ShapeSplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.collect.ImmutableList;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.AcknowledgeCallback;
import billing.AcknowledgeParams;
import billing.ConnectionCallback;
import billing.ProductDetailsCallback;
import billing.PurchaseUpdateCallback;
import billing.PurchasesCallback;
import billing.PurchasesQuery;
import picker.ImagePicker;
import picklistener.OnImagePickedListener;
import promo.AppAdapter;
import promo.AppItem;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Static, so the flags are shared by all instances and start false in each process; they
	 * become true only once handlePurchase sees a purchased product, which onCreate triggers on
	 * every launch by querying owned purchases.
	 */
	public static boolean adRemoved = false;
	public static boolean hdUnlocked = false;
	/**
	 * Set to this activity in onCreate; showAdThen casts it back to LandingActivity, and
	 * showInterstitialThen passes it to the ad's show call.
	 */
	private static Context currentActivity;
	private InterstitialAd interstitialAd;
	private BillingClient billingClient;
	/**
	 * Filled asynchronously by queryProductDetails; while it is still null, purchaseHd shows a
	 * toast and retries the query instead of launching a billing flow.
	 */
	private ProductDetails hdProductDetails;
	final Activity self = this;

	/**
	 * Order matters: handlePurchase and queryProductDetails look ids up by index, so index 0 is
	 * "remove_ad" and index 1 is "unlock_hd".
	 */
	private final List productIds = Collections.unmodifiableList(
			new ArrayList() {{
				add("remove_ad");
				add("unlock_hd");               // single  purchase item
			}});

	private int firstIndex = 0;
	private int secondIndex = 1;

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
	 * exception itself is the false answer.
	 */
	private boolean isInstalled(String name) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A null active network counts as offline, so the check is false both with no network and with
	 * a network that is not yet connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Starts a fresh interstitial load unless ads were removed, so a later showInterstitialThen
	 * has an ad ready.
	 */
	private void showAdIfNeeded(){
		if(!adRemoved) {
			loadInterstitialAd();
			isNetworkConnected();
		}
	}

	/**
	 * The picked Uri comes back through the listener rather than onActivityResult and goes
	 * straight to handlePickedImage, which crops it or shows a toast when it is null.
	 */
	private void pickImage() {
		ImagePicker.from(this).pickImage(
				new OnImagePickedListener() {
					@Override
					public void onImagePicked(Uri uri) {
						handlePickedImage(uri);
					}
				}
		);
	}

	ArrayList nativeAds = new ArrayList();

	/**
	 * Set by onClick just before pickImage, and read in onActivityResult after cropping to choose
	 * the editor; "main" opens MainActivity and "shape" opens ShapeSplashActivity.
	 */
	private String target = "main";

	private void handlePickedImage(Uri uri){
		if(uri != null){
			startCrop(uri);
		}else{
			Toast.makeText(getApplicationContext(), "Invalid Image",   Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the crop screen with default CropImageOptions under the library's request code, so the
	 * result arrives in onActivityResult in the crop branch.
	 */
	private void startCrop(Uri uri){
		Intent intent = new Intent(this, MyCropImageActivity.class);
		intent.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE,uri);
		intent.putExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS, new CropImageOptions());
		startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropImageView.CropResult result;
		// A cancelled or empty result stops here for every request code, so neither the gallery
		// branch nor the crop branch sees a null Intent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (data == null) {
			return;
		}
		// request code of the gallery picker
		if (requestCode == 21793){

			// The gallery picker returns a list of file paths, and only the first is used; it
			// becomes a file Uri and is passed back into the crop step.
			ArrayList<String> selectImg = (ArrayList) data.getSerializableExtra("intent_img_list_select");
			if (selectImg.get(0) != null) {
				startCrop(Uri.fromFile(new File(selectImg.get(0))));
			}else {
				Toast.makeText(getApplicationContext(), "Invalid Image",   Toast.LENGTH_SHORT).show();
			}
		}

		// A crop that succeeds forwards the cropped Uri as the Intent data of the editor named by
		// target; with any other target value no editor is started.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Uri croppedUri = result == null ? null : result.getUri();
				Intent mainIntent = new Intent(this, MainActivity.class);
				Intent shapeSplashIntent = new Intent(this, ShapeSplashActivity.class);
				if (target == "main") {
					mainIntent.setData(croppedUri);
					startActivity(mainIntent);
				} else if (target == "shape") {
					shapeSplashIntent.setData(croppedUri);
					startActivity(shapeSplashIntent);
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				result.getError().printStackTrace();
				Log.wtf("Error", "debug it!");
			}
		}
	}

	/**
	 * Any exception, such as currentActivity being null or not a LandingActivity, makes the
	 * callback run at once, so the caller's next step happens even without an ad.
	 */
	public static void showAdThen(Callback callback){
		try{
			((LandingActivity)currentActivity).showInterstitialThen(callback);
		}catch (Exception e){
			callback.onComplete();
		}
	}

	AcknowledgeCallback acknowledgeListener = new AcknowledgeCallback() {
		@Override
		public void onAcknowledged(@NonNull BillingResult billingResult) {

		}
	};

	@Override
	protected void onResume() {

		// Called before super.onResume so the slide animation applies to the transition back into
		// this screen.
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );

		super.onResume();
	}


	@Override
	public void onBackPressed() {
		// An open drawer is closed first; only with the drawer closed does the back press start
		// the dialog chain.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {

			// Until ColorSplashRate is stored as "yes", back shows LoveDialog, or RateDialog once
			// ColorSplashLove is "yes"; after that only the exit dialog is shown.
			if(PreferenceManager.getDefaultSharedPreferences(this).getString("ColorSplashRate","no") == "no"){

				if(PreferenceManager.getDefaultSharedPreferences(this).getString("ColorSplashLove","no") == "no"){
					new LoveDialog(currentActivity).show();
				}else {
					showRateDialog();
				}
			}else{
				showExitDialog();
			}
		}
	}

	/**
	 * Not cancelable by back or outside touch, so the user must pick: no goes to the exit dialog,
	 * yes records ColorSplashLove and moves on to the rate dialog.
	 */
	class LoveDialog extends Dialog {

		Context context;
		public LoveDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			// requestWindowFeature must be called before setContentView, so the no-title request
			// comes first in show.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);

			View v = inflater.inflate(R.layout.love_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(v);

			TextView title  = (TextView) findViewById(R.id.keyboardHeading);

			Typeface face=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf");
			title.setTypeface(face);


			Button noButton = (Button)v.findViewById(R.id.no);
			Button yesButton = (Button)v.findViewById(R.id.yes);


			noButton.setTypeface(face);
			yesButton.setTypeface(face);

			Typeface face2=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Light.ttf");
			TextView message  = (TextView) findViewById(R.id.keyboardBody);
			message.setTypeface(face2);

			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoveDialog.super.dismiss();
					showExitDialog();
				}

			});
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the flag is stored before the rate dialog
					// opens and the next back press reads the new value.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ColorSplashLove","yes").commit();
					showRateDialog();
					LoveDialog.super.dismiss();
				}

			});
			super.show();


		}
	}

	public void showExitDialog(){

		new ExitDialog(this).show();

	}

	public void showRateDialog(){

		new RateDialog(this).show();

	}

	/**
	 * Also not cancelable; the stay button only dismisses, while the exit button dismisses and
	 * then finishes the whole activity.
	 */
	class ExitDialog extends Dialog {

		Context context;
		public ExitDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);

			View v = inflater.inflate(R.layout.exit_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(v);

			TextView title  = (TextView) findViewById(R.id.title);

			Typeface face=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf");
			title.setTypeface(face);


			Button stayBtn = (Button)v.findViewById(R.id.neverRate);
			Button exitBtn = (Button)v.findViewById(R.id.remindLater);


			stayBtn.setTypeface(face);
			exitBtn.setTypeface(face);

			Typeface face2=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Light.ttf");
			TextView message  = (TextView) findViewById(R.id.message);
			message.setTypeface(face2);

			stayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialog.super.dismiss();
				}

			});
			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialog.super.dismiss();
					finish();
				}

			});
			super.show();


		}
	}

	/**
	 * The yes button stores ColorSplashRate as "yes" before opening the store page, so the rate
	 * prompt is not shown again even if no store app can open the link.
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

			View v = inflater.inflate(R.layout.rate_dialog, null);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			super.setContentView(v);

			TextView title  = (TextView) findViewById(R.id.keyboardHeading);

			Typeface face=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf");
			title.setTypeface(face);


			Button noButton = (Button)v.findViewById(R.id.no);
			Button yesButton = (Button)v.findViewById(R.id.yes);


			noButton.setTypeface(face);
			yesButton.setTypeface(face);

			Typeface face2=Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Light.ttf");
			TextView message  = (TextView) findViewById(R.id.keyboardBody);
			message.setTypeface(face2);

			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateDialog.super.dismiss();
					showExitDialog();
				}

			});
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					RateDialog.super.dismiss();
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ColorSplashRate","yes").commit();
					// The market: scheme targets an installed store app; when none handles it,
					// ActivityNotFoundException is caught and only logged.
					String url = "market://details?id=" + self.getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						self.startActivity(i);
						overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}

			});
			super.show();


		}
	}

	/**
	 * Needs a ready billingClient; it is called from onSetupFinished and, when the client reports
	 * ready, from purchaseHd.
	 */
	void queryProductDetails() {
		// Creating a list of Query Products from the product ids
		ArrayList productList = new ArrayList<>();
		// Each id in productIds becomes a one-time ("inapp") product in the query, so a two-id
		// list yields a query for two products.
		for (String product : (List<String>) productIds) {
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(product)
							.setProductType("inapp")
							.build());
		}

		// Creating a QueryProductDetailsParams object from list of products
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		// Perform a query product details async request with the QueryProductDetailsParams
		// This is an asynchronous request
		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsCallback() {
					@Override
					public void onProductDetailsResult(@NonNull BillingResult billingResult, @NonNull List productDetailsList) {
						// Response code 0 is the billing OK code; any other code leaves
						// hdProductDetails as it was.
						if (billingResult.getResponseCode() == 0 && productDetailsList != null) {

							// hdProductDetails keeps the details whose id equals
							// productIds.get(0); the branch for the second id does nothing.
							for(ProductDetails product : (List<ProductDetails>) productDetailsList){
								if(product.getProductId().equals(productIds.get(0))){
									hdProductDetails = product;
								}
								if(product.getProductId().equals(productIds.get(1))){

								}
							}
						}
					}
				}
		);

	}


	/**
	 * Registered on the BillingClient in onCreate, so it receives new purchases from the billing
	 * flow; only a successful update with a non-empty list reaches handlePurchase.
	 */
	private final PurchaseUpdateCallback purchaseListener = new PurchaseUpdateCallback() {
		@Override
		public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List purchased) {
			if (billingResult.getResponseCode() == 0 && purchased != null) {
				if(!purchased.isEmpty()){
					for (Purchase purchase : (List<Purchase>)purchased) {
						handlePurchase(purchase);
					}
				}
			}
		}
	};

	/**
	 * Shared by the purchase listener and by the owned-purchases query in onCreate, so replaying
	 * an old purchase sets the same flags as a new one.
	 */
	void handlePurchase(Purchase purchases) {

		Log.wtf("single purchase",""+purchases.getProducts().get(0));

		// Pending purchases fall through without setting any flag or being acknowledged; only
		// PURCHASED state is handled.
		if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

				// Only the first product of the purchase is checked, by substring: an id
				// containing "remove_ad" removes ads, otherwise one containing "unlock_hd" unlocks
				// HD.
				if(purchases.getProducts().get(0).toString().contains((CharSequence) productIds.get(0))){
					adRemoved = true;
					removeAdsIcon.setVisibility(View.GONE);
				}else if(purchases.getProducts().get(0).toString().contains((CharSequence) productIds.get(1))){
					hdUnlocked = true;
				}

			showAdIfNeeded();

			// Runs for every purchased product, so the remove-ads icon is hidden after either
			// purchase.
			removeAdsIcon.setVisibility(View.GONE);

			// Acknowledgement happens only once per purchase; an already acknowledged purchase, as
			// from the startup query, skips the call.
			if (!purchases.isAcknowledged()) {
				AcknowledgeParams acknowledgePurchaseParams =
						AcknowledgeParams.newBuilder()
								.setPurchaseToken(purchases.getPurchaseToken())
								.build();
				billingClient.acknowledgePurchase( acknowledgePurchaseParams, new AcknowledgeCallback() {
					@Override
					public void onAcknowledged(@NonNull BillingResult billingResult) {
						Log.wtf("single purchase akw",""+purchases.getProducts().get(0));
					}
				});
			}

		}
	}

	/**
	 * Used by the promo pager: an installed app is launched; otherwise, when online, the store
	 * listing opens through the market: scheme, falling back to the web store page if no app
	 * handles that scheme.
	 */
	void openApp(String name) {

		if (isInstalled(name)) {

			PackageManager manager = getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(name);
			// An installed package can still lack a launcher activity, in which case
			// getLaunchIntentForPackage gives null and only a toast is shown.
			if (i == null) {
				Toast.makeText(this,"Not Found :(",Toast.LENGTH_LONG).show();
				return;
			}else {
				startActivity(i);
			}
		} else {
			if(!isNetworkConnected()){
				Toast.makeText(this,"Please connect to the internet and retry!",Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this,"Not installed. Let's install it!",Toast.LENGTH_LONG).show();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
			} catch (ActivityNotFoundException ignored) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
			}
		}
	}

	/**
	 * Same install-or-store logic as openApp for a fixed package, but without the network check
	 * and with the slide transition after each start.
	 */
	void openAutoBlur() {

		String name = "com.deepsome.autoblur";

		if (isInstalled(name)) {

			PackageManager manager = getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(name);
			if (i == null) {
				Toast.makeText(this,"Not Found :(",Toast.LENGTH_LONG).show();
				return;
			}else {
				startActivity(i);
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			}
		} else {
			Toast.makeText(this,"Not installed. Let's install it!",Toast.LENGTH_LONG).show();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			} catch (ActivityNotFoundException ignored) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			}
		}
	}

	/**
	 * Same flow as openAutoBlur for another fixed package.
	 */
	void openPhotoCollage() {

		String name = "com.bratetia.photocollage";

		if (isInstalled(name)) {

			PackageManager manager = getPackageManager();
			Intent i = manager.getLaunchIntentForPackage(name);
			if (i == null) {
				Toast.makeText(this,"Not Found :(",Toast.LENGTH_LONG).show();
				return;
			}else {
				startActivity(i);
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			}
		} else {
			Toast.makeText(this,"Not installed. Let's install it!",Toast.LENGTH_LONG).show();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			} catch (ActivityNotFoundException ignored) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
			}
		}
	}

	/**
	 * Launches the billing flow for the single product held in hdProductDetails; the outcome
	 * arrives later in purchaseListener, not here.
	 */
	void purchaseHd(){
		if(hdProductDetails != null) {
			ImmutableList prodDetailsParams =
					ImmutableList.of(
							BillingFlowParams.ProductDetailsParams.newBuilder()
									.setProductDetails(hdProductDetails)
									.build());
			BillingFlowParams billingFlowParams =
					BillingFlowParams.newBuilder()
							.setProductDetailsParamsList(prodDetailsParams)
							.build();
			billingClient.launchBillingFlow(self, billingFlowParams);
		}else{
			Toast.makeText(getApplicationContext(),"Couldn't load item!", Toast.LENGTH_SHORT).show();
			// Retries the product query only when the client exists and is connected, so a later
			// tap can find the details loaded.
			if(billingClient != null && billingClient.isReady()){
				queryProductDetails();
			}
		}

	}

	private ViewPager2 pager;
	private AppAdapter adapter;
	private TabLayout tabs;
	Toolbar toolbar;
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	ImageButton drawerButton;
	LinearLayout rateLayout ;

	LinearLayout shareLayout ;
	LinearLayout introLayout ;
	LinearLayout websiteLayout ;
	LinearLayout moreLayout ;
	ImageView removeAdsIcon;

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// The remove-ads icon forwards to the more layout's click, which calls purchaseHd.
			case R.id.removeAdsIcon:
				moreLayout.performClick();
				break;
			case R.id.mainIcon:
				// pick For Main
				target = "main";
				pickImage();
				break;
			case R.id.collageIcon:
				openPhotoCollage();
				break;
			case R.id.autoBlurIcon:
				openAutoBlur();
				break;
			case R.id.shapeIcon:
				// pick For Shape
				target = "shape";
				pickImage();
				break;
			case R.id.rateLayout:
				// Opens the store listing over http, which the system can hand to a store app or a
				// browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
				break;
			case R.id.introLayout:
				Intent i = new Intent(this,IntroActivity.class);
				startActivity(i);
				break;

			case R.id.shareLayout:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome Color Splash photo app \n " + getResources().getString(R.string.app_name) + "\n http://play.google.com/store/apps/details?id=" + getPackageName());

				startActivity(Intent.createChooser(shareIntent, "Share using"));
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
				break;
			case R.id.moreLayout:
				purchaseHd();
				break;
			case R.id.websiteLayout:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/"));
				startActivity(browserIntent);
				overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
				break;
			case R.id.drawerButton:
				drawerLayout.openDrawer(Gravity.START);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title request has to come before setContentView, and the fullscreen flag hides
		// the status bar for this screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_landing);

		pager = findViewById(R.id.viewPager);
		tabs= findViewById(R.id.tab_layout);

		ArrayList<AppItem> arrayList = new ArrayList<>();

		// The three arrays are parallel and indexed together by iconIds.length, so each must have
		// at least that many entries; as field initializers they are filled before onCreate runs.
		for(int i = 0; i < iconIds.length;i++){
			arrayList.add(new AppItem(iconIds[i], appNames[i], appPackages[i]));
		}

		adapter = new AppAdapter(self, arrayList);
		adapter.setOnAppClickListener(new AppAdapter.OnAppClickListener() {
			@Override
			public void onAppClick(String packageName) {
				openApp(packageName);
			}
		});
		pager.setAdapter(adapter);

		new TabLayoutMediator(tabs, pager,
				new TabLayoutMediator.TabConfigurationStrategy() {
					// The tab strategy sets no text or icon, so each tab only marks a page
					// position of the pager.
					@Override public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
					}
				}
		).attach();

		toolbar =  findViewById(R.id.toolbar);

		drawerLayout =  findViewById(R.id.drawer_layout);
		navigationView =  findViewById(R.id.navigationView);
		drawerButton =  findViewById(R.id.drawerButton);

		rateLayout =  findViewById(R.id.rateLayout);
		shareLayout =  findViewById(R.id.shareLayout);
		introLayout =  findViewById(R.id.introLayout);
		websiteLayout =  findViewById(R.id.websiteLayout);
		moreLayout =  findViewById(R.id.moreLayout);
		removeAdsIcon = findViewById(R.id.removeAdsIcon);

		setSupportActionBar(toolbar);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawerLayout , toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener( toggle );
		toggle.syncState();

		int width = getResources().getDisplayMetrics().widthPixels;
		// set the width as two thirds of the screen width
		navigationView.getLayoutParams().width =  (2 * width) / 3 ;

		// The toggle's own indicator is turned off; the drawer is opened through drawerButton in
		// onClick instead.
		toggle.setDrawerIndicatorEnabled(false);

		drawerButton.setOnClickListener(this);

		rateLayout.setOnClickListener(this);
		introLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		removeAdsIcon.setOnClickListener(this);

		// Set before the billing callbacks and any ad call, which reach the activity through this
		// static.
		currentActivity = this;

		// With an "appUrl" extra the activity opens that URL in a browsable app and closes; finish
		// does not return from onCreate, so the remaining setup still runs.
		if( getIntent().getExtras() != null ) {

			if( getIntent().getExtras().containsKey("appUrl")) {
				String url = getIntent().getExtras().getString("appUrl");
				Intent nIntent = new Intent(Intent.ACTION_VIEW);
				nIntent.setData(Uri.parse(url));
				nIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing component and selector leaves the target app to the system's resolution
				// of the URL and the browsable category.
				nIntent.setComponent(null);
				nIntent.setSelector(null);
				try {
					startActivity(nIntent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}


				finish();
			}
		}
		mainIcon = findViewById(R.id.mainIcon);
		shapeIcon = findViewById(R.id.shapeIcon);
		collageIcon = findViewById(R.id.collageIcon);
		autoBlurIcon = findViewById(R.id.autoBlurIcon);

		mainIcon.setOnClickListener(this);
		shapeIcon.setOnClickListener(this);
		collageIcon.setOnClickListener(this);
		autoBlurIcon.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);

		// The purchase listener is set before the connection starts so that purchases made through
		// the flow are delivered to handlePurchase.
		billingClient = BillingClient.newBuilder(this)
				.setListener(purchaseListener)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new ConnectionCallback() {
			@Override
			public void onSetupFinished(@NonNull BillingResult billingResult) {
				if (billingResult.getResponseCode() == 0) {
					// Both follow-up requests need a connected client, so they are issued only
					// after setup reports response code 0.
					queryProductDetails();
					// read previous transactions
					billingClient.queryPurchasesAsync(
							PurchasesQuery.newBuilder()
									.setProductType("inapp")
									.build(),
							new PurchasesCallback() {
								@Override
								public void onPurchasesResult(@NonNull BillingResult billingResult, List list) {
									// Owned purchases are replayed on each start, which restores
									// the static flags after the process restarts.
									if (list != null && !list.isEmpty()) {
										for (Purchase purchase : (List<Purchase>) list) {
											handlePurchase(purchase);
										}
									}
								}
							}
					);
				}
			}

			@Override
			public void onServiceDisconnected() {

			}
		});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Request codes 1 and 2 open MainActivity and ShapeSplashActivity without an image after a
		// possible interstitial; 1111 requires every permission to be granted before starting the
		// picker.
		switch( requestCode){
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showAdThen(new Callback() {
						@Override
						public void onComplete() {
							Intent mainActivityIntent = new Intent(self, MainActivity.class);
							startActivity(mainActivityIntent);
						}
					});
				}

				return;
			}
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showAdThen(new Callback() {
						@Override
						public void onComplete() {
							Intent shapeSplashIntent = new Intent(self, ShapeSplashActivity.class);
							startActivity(shapeSplashIntent);
						}
					});
				}

				return;
			}

			case 1111: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 0) {
					return;
				}
				// A single denied permission in the result array stops the flow, so the picker
				// opens only when all were granted.
				for(int i : grantResults){
					if(i != PackageManager.PERMISSION_GRANTED){
						return;
					}
				}

				// all permissions were granted
				pickImage();


				return;
			}

			default:
				break;
		}

	}

	// Fill the list of packages for our apps with title and image

	private final int[] iconIds = {R.drawable.app_scanner, R.drawable.icon,R.drawable.app_gym_logo,R.drawable.app_mp3cutter_icon,R.drawable.app_video_to_mp3_icon};
	private final String[] appNames = {"Scanner","Cut Out","Gym","MP3 Cutter","VideoToMP3"};
	private final String[] appPackages = {"com.solutioncat.docscanner","com.bratetia.cutpaste","com.bratetia.bodybuilding","com.bratetia.mp3cutter","com.bratetia.videotoaudio"};

	ImageView mainIcon, shapeIcon, collageIcon, autoBlurIcon;

	/**
	 * Loads asynchronously; interstitialAd stays as it was until the callback stores the loaded ad
	 * or sets it to null on failure.
	 */
	public void loadInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(
				this,
				getResources().getString(R.string.interstitial_ad),
				adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						setAd(ad);
					}

					public void setAd(InterstitialAd ad) {
						interstitialAd = ad;
					}
				});
	}

	/**
	 * Every path runs the callback exactly once: directly when ads are removed or none is loaded,
	 * otherwise after the ad is dismissed or fails to show.
	 */
	public void showInterstitialThen(Callback callback){
		if (adRemoved == true){
			callback.onComplete();
			return;
		}
		if (interstitialAd != null) {
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					Log.d("TAG", "The ad was dismissed.");
					// A new load starts after each dismissal or failure so the next call has a
					// fresh ad, since a shown interstitial is not reused.
					loadInterstitialAd();
					callback.onComplete();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Log.d("TAG", "The ad failed to show.");
					loadInterstitialAd();
					callback.onComplete();
				}

				@Override
				public void onAdShowedFullScreenContent() {
					// Set the ad reference to null so the ad is not shown a second time.
					interstitialAd = null;
					Log.d("TAG", "The ad was shown.");
				}


			});
			interstitialAd.show((LandingActivity)currentActivity);
		} else {
			// With no ad ready, a load is started for next time and the caller continues at once
			// instead of waiting.
			loadInterstitialAd();
			callback.onComplete();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy(){

		// Each NativeAd held in nativeAds is destroyed before the activity goes away, releasing
		// its resources.
		for (NativeAd nativeAd : (ArrayList<NativeAd>)nativeAds) {
			// Call the destroy() method to clean up the NativeAd.
			nativeAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

}
