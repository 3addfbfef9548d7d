/*
 * Runs the colour-splash editor: the chosen image is loaded small and shown in grayscale, and the
 * user paints strokes that bring back the original colours, the grayscale, or a colour tint.
 * Strokes are kept in drawing order in the static strokes vector. Undo and reset edit that vector,
 * redrawStrokes replays it on screen, and buildSavedIntent replays it on a larger copy for
 * high-quality saving. Saving goes through SaveQualityDialog: normal quality writes the on-screen
 * bitmap, while high quality needs the unlock flag, a purchase or a watched rewarded ad, then runs
 * a background task. Files go to a Pictures folder by path before Android Q and through MediaStore
 * from Q on, and FinishedWork opens the result.
 */
package com.bratetia.colorsplash;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;


import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One onClick handles every tool button and one set of seek-bar callbacks handles the size,
 * opacity and preview bars, each switching on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //Scaling Factor for brush size and arranging according to screen dimensions
    static int screenWidth;
    /**
     * screenWidth and screenHeight are filled from the display size in initUi; being static, each
     * new editor overwrites the previous values.
     */
    static int screenHeight;
    /**
     * Display density read in onCreate; initUi divides the brush scale by it so the brush keeps a
     * similar size across screen densities.
     */
    float density;
    //Bitmaps for the creation of final image and touch image for fast interface
    static Bitmap originalBitmap,grayBitmap;
    /**
     * The editing view; this class reads and writes its drawBitmap, baseBitmap, canvas, zoom,
     * brush values, mode and fillKey directly.
     */
    static TouchImageView touchImage;
    static ImageView maskImage;
    static ImageView previewImage;
    ImageView brushPreview;
    static RelativeLayout canvasLayout;
    /**
     * Bitmap loaded at 512 in onCreate; it becomes originalBitmap and the source of grayBitmap in
     * initUi.
     */
    Bitmap inputBitmap;
    /**
     * Built and connected in initUi and ended in onDestroy; it stays null if onCreate finished
     * before initUi ran.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Holds a single product id; handlePurchase and queryUnlockDetails only ever use index 0.
     */
    private final List unlockSkus = Collections.unmodifiableList(new ArrayList() {{
        add("unlock_hd");
    }});
    /**
     * Stays null until queryUnlockDetails gets a successful answer; launchBillingFlow and
     * UnlockDialog both behave differently while it is null.
     */
    private com.android.billingclient.api.ProductDetails unlockProduct;
    /**
     * Registered with the billing client in initUi. Response code 0 is the billing library's OK
     * code; an error, a cancelled purchase or an empty list does nothing here.
     */
    private final billing.PurchaseUpdateCallback purchaseListener = new billing.PurchaseUpdateCallback() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List list) {
            if (billingResult.getResponseCode() == 0
                    && list != null && !list.isEmpty()) {
                for (Purchase purchase : (List<Purchase>) list) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    //Vector to hold the sequence of strokes of same color
    static Vector strokes;

    //Background colors of the tool buttons and the default picker color
    int idleButtonColor = 0x191919;
    /**
     * The active colour marks the current tool; each tool case in onClick gives its own button
     * this colour and the idle colour to the other tool buttons.
     */
    int activeButtonColor = 0xFF444444;
    /**
     * Initial colour of the picker; the ok handler stores each picked colour here, so the picker
     * reopens on the last choice.
     */
    int defaultColor = 0xFFFF0000;

    //SeekBars for Size,Opacity and Preview
    static SeekBar brushSizeBar;
    static SeekBar opacityBar;
    static SeekBar previewBar;

    static Matrix imageMatrix;

    //Bitmap for preview sample
    static BrushView brushView;
    /**
     * A 120 by 120 image drawn under the circle in the preview-bar picture; it is decoded and
     * scaled in initUi.
     */
    Bitmap brushBitmap;

    //Layouts and Buttons
    LinearLayout topBar;
    LinearLayout toolsPanel;
    ImageButton sourceButton;
    ImageButton resetButton;
    ImageButton undoButton;
    ImageButton confirmBrushButton;
    ImageButton saveButton;
    ImageButton eraseButton;
    ImageButton colorModeButton;
    ImageButton pickColorButton;
    ImageButton grayscaleButton;
    ImageButton brushButton;
    ImageButton backButton;
    ImageButton toolsButton;
    Button hideToolsButton;

    //Dialog Objects
    ProgressDialog savingDialog;
    /**
     * Configured in initUi as a non-cancelable indeterminate dialog.
     */
    ProgressDialog loadingDialog;

    //Temp File Path
    static String tempDirPath;
    /**
     * Set by clearTempDir to the TempDrawPath folder under the app's files directory, from
     * tempDirPath.
     */
    static File tempDir;

    Context appContext;
    /**
     * Path of the last file written before Android Q; it is passed to the media scanner after a
     * successful write.
     */
    String savedPath;
    /**
     * Only used before Android Q; from Q on, images go through MediaStore to the same Color Splash
     * folder under Pictures.
     */
    String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Color Splash";

    //Save quality dialog
    SaveQualityDialog saveDialog;

    //Set while a rewarded ad is loading
    boolean adLoading;

    final Activity self = this;

    /**
     * Request codes for startActivityForResult; onActivityResult treats code 0 as the camera and
     * takes any other successful result's URI from the returned intent.
     */
    private int cameraRequestCode = 0;
    private int galleryRequestCode = 1;
    /**
     * Replaced by a fresh temporary file in takePhoto before the camera is started.
     */
    File cameraFile = new File(saveDir,System.currentTimeMillis() + ".jpg");
    /**
     * Overwritten with the input URI in onCreate and with the FileProvider URI in takePhoto;
     * onActivityResult opens it when the camera returns.
     */
    Uri cameraUri = Uri.parse("android.resource://com.bratetia.colorsplash/drawable/me");
    Uri inputUri;

    private AdView bannerAd;
    private FrameLayout adContainer;
    private RewardedAd rewardedAd;
    /**
     * Guards the banner load, which is hooked to layout passes that can fire many times.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);


    //Activity Created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an image URI in the launching intent there is nothing to edit, so the activity
        // ends at once and initUi never runs.
        super.onCreate(savedInstanceState);
        appContext = this;
        density = getResources().getDisplayMetrics().density;
        inputUri = getIntent().getData();
        // Until takePhoto sets a camera file URI, cameraUri points at the image being edited.
        cameraUri = inputUri;
        if (inputUri == null) {
            finish();
            return;
        }

        try {
            // The input is loaded at 512, the size used for the on-screen editing image. If
            // loading fails, there is nothing to edit and the activity closes as without a URI.
            inputBitmap = util.BitmapLoader.loadScaledBitmap(inputUri, 512, appContext);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // initUi sets up billing, views, bitmaps, brush values and ads; every handler below
        // assumes it has run.
        initUi(inputBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; any other item falls through to the
        // default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Each resource is released only if it was created: the billing client exists once initUi
        // ran, the banner only after a connected start with ads enabled.
        if (billingClient != null) billingClient.endConnection();
        if (bannerAd != null) bannerAd.destroy();
        super.onDestroy();
    }

    //Returns a grayscale copy of the bitmap
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        //Creating Grayscale version
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // Saturation 0 turns each pixel into its luminance in all three channels. The target is
        // ARGB_4444, so each channel keeps 4 bits; buildSavedIntent and redrawStrokes copy the
        // result to ARGB_8888 before drawing strokes on it.
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

    // UI interface
    void initUi(Bitmap inputBitmap) {
        // Pending purchases are enabled, so a purchase that completes later still reaches
        // purchaseListener, where only the purchased state sets the unlock flag.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();
        // Product details are queried only after setup reports code 0; if setup fails,
        // unlockProduct stays null and the buy path shows a toast instead.
        billingClient.startConnection(new billing.ConnectionCallback() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    queryUnlockDetails();
                }
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        
        // Must be set before clearTempDir runs below, because clearTempDir builds tempDir from it.
        tempDirPath = getFilesDir() + File.separator + "TempDrawPath";
        
        //Layout Views
        overridePendingTransition(2130772004, 2130772005);
        // Every findViewById call below depends on this layout being set first.
        setContentView(R.layout.main);
        savingDialog = new ProgressDialog(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Video is LOADING");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setTitle("Please wait...");

        //Initialize stroke history
        strokes = new Vector();

        //Display Metrics for dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        //Creating Preview Bitmap for the Demo Image
        brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editer);
        // Scaled once to 120 by 120 so the preview drawing can place it at fixed coordinates
        // inside its 300 by 300 bitmap.
        brushBitmap = Bitmap.createScaledBitmap(brushBitmap, 120, 120, true);

        //ImageViews for Main Image and Canvas-background Image
        touchImage = (TouchImageView)findViewById(R.id.imagehandler);
        previewImage = (ImageView)findViewById(R.id.preview_image);
        previewImage.setScaleType(ImageView.ScaleType.MATRIX);
        imageMatrix=new Matrix();

        //Canvas
        maskImage = (ImageView)findViewById(R.id.mask);
        canvasLayout = (RelativeLayout)findViewById(R.id.canvas);

        // These statics are replaced on each initUi, so a new editor opened from onActivityResult
        // takes over the shared bitmaps from the old one.
        originalBitmap = inputBitmap;
        // grayBitmap is the base that redrawStrokes copies for a clean canvas and that the reset
        // dialog rebuilds.
        grayBitmap = toGrayscale(inputBitmap);

        //Buttons
        topBar = (LinearLayout)findViewById(R.id.topBar);
        toolsPanel = (LinearLayout)findViewById(R.id.toolsPanel);
        sourceButton = (ImageButton)findViewById(R.id.backButton);
        resetButton = (ImageButton)findViewById(R.id.resetButton);
        undoButton = (ImageButton)findViewById(R.id.undoButton);
        confirmBrushButton = (ImageButton)findViewById(R.id.confirmSizeButton);
        saveButton = (ImageButton)findViewById(R.id.saveButton);
        eraseButton = (ImageButton)findViewById(R.id.panButton);
        colorModeButton = (ImageButton)findViewById(R.id.fullMode);
        pickColorButton = (ImageButton)findViewById(R.id.plusMode);
        grayscaleButton = (ImageButton)findViewById(R.id.soloMode);
        backButton = (ImageButton)findViewById(R.id.backArrow);
        brushButton = (ImageButton)findViewById(R.id.editButton);
        toolsButton = (ImageButton)findViewById(R.id.showTools);
        hideToolsButton = (Button)findViewById(R.id.hideTools);
        brushPreview = (ImageView)findViewById(R.id.brushColorPreview);

        //Set Click Listeners for Buttons
        sourceButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        confirmBrushButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        colorModeButton.setOnClickListener(this);
        pickColorButton.setOnClickListener(this);
        grayscaleButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        toolsButton.setOnClickListener(this);
        hideToolsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //SeekBars
        previewBar = (SeekBar)findViewById(R.id.previewBar);
        brushSizeBar = (SeekBar)findViewById(R.id.sizeBar);
        opacityBar = (SeekBar)findViewById(R.id.opacityBar);
        brushView = (BrushView)findViewById(R.id.brushView);

        //Brush scale relative to the image size
        touchImage.strokeRatio = (Math.max(inputBitmap.getWidth(), inputBitmap.getHeight())/800F)/density;

        //Set Paremters for size, opacity, preview
        brushSizeBar.setProgress(110);
        // Brush size is (progress + 50) times strokeRatio. For example, a 512-pixel-wide image at
        // density 2 gives strokeRatio 512 / 800 / 2 = 0.32, and the starting progress 110 gives
        // (110 + 50) × 0.32 = 51.2.
        touchImage.brushSize = (brushSizeBar.getProgress() + 50);
        touchImage.brushSize = touchImage.brushSize * touchImage.strokeRatio;
        float shapeRadiusRatio = (float)brushSizeBar.getProgress() / brushSizeBar.getMax();
        brushView.setShapeRadiusRatio(shapeRadiusRatio);
        brushSizeBar.setMax(300);
        previewBar.setProgress(0);
        previewBar.setMax(100);
        // Opacity runs from 0 to 240 here; onProgressChanged adds 15 to get a stroke alpha from 15
        // to 255.
        opacityBar.setMax(240);
        opacityBar.setProgress(touchImage.brushAlpha);
        // Listeners are attached after the initial values are set, so the setup calls above do not
        // run onProgressChanged.
        brushSizeBar.setOnSeekBarChangeListener(this);
        opacityBar.setOnSeekBarChangeListener(this);
        previewBar.setOnSeekBarChangeListener(this);

        //Create Directory
        File SDcardDirectory = new File(saveDir);
        // The folder is created only before Android Q, where files are written by path; from Q on,
        // MediaStore places the file through RELATIVE_PATH.
        if (!SDcardDirectory.exists())
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                SDcardDirectory.mkdirs();

        //Clear Temp Directory
        clearTempDir();
        // setupBitmaps runs only after originalBitmap, grayBitmap, the brush values and the
        // emptied temp folder are in place.
        touchImage.setupBitmaps();
        DontShowAgainDialog cu = new DontShowAgainDialog(MainActivity.this);
        // The notice shows until the user ticks its checkbox, at which point DontShowAgainDialog
        // stores "no" under the "show" key.
        String showLove = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("show","yes");
        if(showLove.equals("yes")) cu.show();
        // Ads are set up only if a network is connected when the editor opens; otherwise bannerAd
        // and rewardedAd stay null, and showRewardedAd returns without showing anything.
        if (isNetworkAvailable()) {
            setupAdContainer();
        }
    }

    //Shows the View when the brush is acitve and gone when not
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Size and opacity drags show the brush shape. A preview drag draws its picture once here,
        // because onProgressChanged redraws it only when the value moves.
        if (seekBar.getId() != R.id.previewBar) {
            brushView.setVisibility(View.VISIBLE);
        } else {
            brushPreview.setVisibility(View.VISIBLE);
            Bitmap mainBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            Canvas mainCanvas = new Canvas(mainBitmap);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
            pt.setColor(0xFF00FF00);
            // The circle's centre sits progress pixels above y 150, where the top of the 120-pixel
            // brush image is drawn. For example, progress 40 puts the centre at y 110, and the
            // bar's maximum of 100 puts it at y 50.
            mainCanvas.drawCircle(150, 150-previewBar.getProgress(), 20, pt);
            mainCanvas.drawBitmap(brushBitmap, 95, 150, null);
            brushPreview.setImageBitmap(mainBitmap);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getId() == R.id.previewBar)
            brushPreview.setVisibility(View.INVISIBLE);
        else
            brushView.setVisibility(View.INVISIBLE);
    }

    //Detects changes in the seekbar progress
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sizeBar:
                brushView.sizeMode = true;
                brushView.shape.setAlpha(255);
                // Dividing by zoom keeps the brush the same size on screen when the image is
                // magnified. With progress 150, zoom 2 and strokeRatio 0.32, the size is (150 +
                // 50) / 2 × 0.32 = 32.
                touchImage.brushSize = ((brushSizeBar.getProgress() + 50)/touchImage.zoom);
                touchImage.brushSize = (touchImage.brushSize*touchImage.strokeRatio);
                brushView.setShapeRadiusRatio(touchImage.brushSize);
                brushView.invalidate();
                touchImage.applyBrushStyle();
                break;
            case R.id.opacityBar:
                brushView.sizeMode = false;
                brushView.setShapeRadiusRatio(touchImage.brushSize);
                brushView.shape.setAlpha(opacityBar.getProgress());
                brushView.invalidate();
                // Adding 15 keeps strokes from becoming invisible: progress 0 gives alpha 15 and
                // the maximum 240 gives 255.
                touchImage.brushAlpha = progress+15;
                touchImage.applyBrushStyle();
                break;
            case R.id.previewBar:
                // A new 300 by 300 bitmap is allocated and shown on every move of the preview bar.
                Bitmap mainBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                Canvas mainCanvas = new Canvas(mainBitmap);
                Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pt.setColor(0xFF00FF00);
                mainCanvas.drawCircle(150, 150-progress, 20, pt);
                mainCanvas.drawBitmap(brushBitmap, 95, 150, null);
                brushPreview.setImageBitmap(mainBitmap);
                break;
        }
    }

    void handlePurchase(Purchase purchase) {
        // Only the first product of a purchase is checked. The unlock flag is set as soon as the
        // state is purchased, before the acknowledgement and whatever its result.
        Log.wtf("mainACT single purchase", purchase.getProducts().get(0) + "");
        // Purchase state 1: purchased
        if (purchase.getPurchaseState() == 1) {
            // The match is by containment, so any product id that contains the unlock SKU sets
            // LandingActivity.hdUnlocked.
            if(((String) purchase.getProducts().get(0)).toString().contains((CharSequence) unlockSkus.get(0))) {
                LandingActivity.hdUnlocked = true;
            }
            // Acknowledge purchase
            if (!purchase.isAcknowledged()) {
                billing.AcknowledgeParams acknowledgePurchaseParams =
                        billing.AcknowledgeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement is sent once per unacknowledged purchase; its callback only
                // logs, whatever result code comes back.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new billing.AcknowledgeCallback() {
                    @Override
                    public void onAcknowledged(BillingResult result) {
                        Log.wtf("mainACT single purchase akw", purchase.getProducts().get(0) + "");
                    }
                });
            }
        }
    }

    void launchBillingFlow() {
        // If the product details were not loaded, notify users and query them again
        if (unlockProduct != null) {
            // One ProductDetailsParams for the unlock product; the purchase outcome arrives later
            // through purchaseListener, not from this call.
            com.google.common.collect.ImmutableList productDetailsParamsList =
                    com.google.common.collect.ImmutableList.of(
                            com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(unlockProduct)
                                    .build());

            // Launch the billing flow
            com.android.billingclient.api.BillingFlowParams billingFlowParams =
                    com.android.billingclient.api.BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
            billingClient.launchBillingFlow(self, billingFlowParams);
        }
        else {
            Toast.makeText(getApplicationContext(), "Couldn't load item!", Toast.LENGTH_SHORT).show();
            // A new query is made only on a ready connection; otherwise unlockProduct stays null
            // and the next tap shows the toast again.
            if (billingClient != null && billingClient.isReady()) {
                queryUnlockDetails();

            }
        }
    }

    //Asynctask to Save HD image
    private class SaveImageTask extends AsyncTask<Bitmap, Integer, Intent> {

        @Override
        protected Intent doInBackground(Bitmap... params) {
            // Rendering the strokes and writing the high-quality file runs on the background
            // thread; a null result means the write failed.
            return saveBitmap(params);
        }

        protected Intent saveBitmap(Bitmap... params) {
            return buildSavedIntent(params[0]);
        }

        /**
         * Forwards to the base onProgressUpdate; the saving dialog is indeterminate, so no
         * percentage is shown.
         */
        protected void publishSaveProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Intent intent) {
            handleResult(intent);
        }

        protected void handleResult(Intent intent) {
            super.onPostExecute(intent);
            // Runs on the UI thread: the dialog closes whether or not saving worked, and
            // FinishedWork opens only when the intent is not null.
            if (savingDialog.isShowing()) {
                savingDialog.dismiss();
            }
            if (intent != null) {
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work starts, and it is not cancelable, so
            // the back key cannot close it while saving runs.
            savingDialog.setMessage("Saving in HD quality");
            savingDialog.setIndeterminate(true);
            savingDialog.setCancelable(false);
            savingDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publishSaveProgress(values);
        }
    }

    /** Check if the phone currently has a connected network. */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return active != null && active.isConnected();
    }

    private void loadBannerOnce() {
        // getAndSet lets only the first layout pass load the banner; the listener stays
        // registered, and every later pass is a no-op.
        if (!adRequested.getAndSet(true)) {
            loadBannerAd();
        }
    }

    private void setupAdContainer() {
        // With ads removed, neither ad loads and bannerAd stays null, so onPause, onResume and
        // onDestroy skip it.
        if (!LandingActivity.adRemoved) {
            loadRewardedAd();
            adContainer = findViewById(R.id.adContainer);
            // The banner load waits for a layout pass on its container rather than starting during
            // initUi.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadBannerOnce);
        }
    }

    private void loadBannerAd() {
        // Initialize the banner with an adaptive ad size.
        bannerAd = new AdView(this);
        // The adaptive size comes from the window width; see getBannerSize.
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        bannerAd.setAdSize(getBannerSize());
        // Clearing the container first keeps a single banner in it.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // Initiate a generic request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the ad.
        bannerAd.loadAd(adRequest);
    }

    private void loadRewardedAd() {
        // Only one rewarded ad is held at a time; a new load starts only once a show, a failed
        // show or a failed load has cleared it.
        if (rewardedAd == null) {
            adLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this,
                    getResources().getString(R.string.reward_ad_unit_id),
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            setRewardedAd(MainActivity.this, null);
                            adLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            storeAd(ad);
                        }

                        public void storeAd(RewardedAd ad) {
                            setRewardedAd(MainActivity.this, ad);
                            adLoading = false;
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.wtf("camera", "test");
        Log.wtf("result_code", resultCode + " -1");
        Log.wtf("request_code", requestCode + " " + cameraRequestCode);
        // A picked or taken photo opens in a new editor, as the landing screen opens one.
        if (resultCode == RESULT_OK) {
            // The camera wrote its image to the URI passed as EXTRA_OUTPUT, so that URI is used;
            // for the gallery the picked URI comes from the result intent. A cancelled pick leaves
            // the current editor as it is.
            startActivity(new Intent(this, MainActivity.class)
                    .setData(requestCode == cameraRequestCode ? cameraUri : data.getData()));
            // The current editor finishes so only the new one remains, and the new editor's initUi
            // replaces the shared static bitmaps, views and strokes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first asks whether the user likes the app, then asks for a rating; once the rate
        // key is "yes", back simply finishes. LoveDialog's yes leads to RateDialog, and the no
        // button of either dialog shows an ad before finishing.
        String love = PreferenceManager.getDefaultSharedPreferences(this).getString("ColorSplashLove", "no");
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("ColorSplashRate", "no") == "no") {
            if (love == "no") {
                showLoveDialog();
            } else {
                showRateDialog();
            }
        } else {
            finish();
        }
    }

    private void processPickedImage(Uri photoUri) {
        Bitmap photoBitmap = null;
        try {
            // The same image is loaded again at 1100 instead of the 512 used for editing and
            // handed to SaveImageTask, which replays the strokes on it. A load failure shows a
            // toast and starts no task.
            photoBitmap = util.BitmapLoader.loadScaledBitmap(photoUri, 1100, appContext);
            new SaveImageTask().execute(photoBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Couldn't save in HD!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by ImageSourceDialog to "Take Photo" or "Choose from Gallery";
     * onRequestPermissionsResult reads it for request code 1 to resume the chosen action after a
     * grant.
     */
    private String pendingAction;

    private void takePhoto() {
        String timestamp = System.currentTimeMillis() + "";
        // The temporary file is created in the app's external Pictures folder with a time-based
        // prefix; if it cannot be created, the camera is not started.
        File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        //Create a media file name
        try {
            cameraFile = File.createTempFile(timestamp, ".jpg", mediaStorageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a FileProvider URI whose authority is the package name
        // plus ".provider"; getUriForFile fails if no provider with that authority is declared.
        cameraUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                cameraFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // If no app handles image capture, nothing is launched and no message is shown.
        if (cameraIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            //start camera intent
            startActivityForResult(cameraIntent, cameraRequestCode);
            overridePendingTransition(2130772004, 2130772005);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launch the Gallery Intent
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
        overridePendingTransition(2130772004, 2130772005);
    }

    private void showSourceDialog() {
        ImageSourceDialog cu = new ImageSourceDialog(MainActivity.this);
        cu.show();
    }

    /**
     * Offers the gallery or the camera as the source for a new editor; each choice starts its
     * action and then dismisses the dialog.
     */
    class ImageSourceDialog extends Dialog {
        Context context;

        public ImageSourceDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            // requestWindowFeature must be called before any content is set, which is why it comes
            // first in show.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.image_source_dialog, null);
            // As in each Dialog subclass here, neither outside taps nor the back key close it;
            // only its buttons do.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            TextView heading = findViewById(R.id.image_source_title);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);
            Button noButton = (Button)v.findViewById(R.id.no);

            noButton.setTypeface(font);

            TextView galleryText = findViewById(R.id.galleryText);
            TextView cameraText = findViewById(R.id.cameraText);
            Typeface lightfont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            galleryText.setTypeface(lightfont);
            cameraText.setTypeface(lightfont);
            LinearLayout galleryButton = (LinearLayout)findViewById(R.id.gallery);
            LinearLayout cameraButton = (LinearLayout)findViewById(R.id.camera);

            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission check uses request code 1, and the pending action is set
                    // whatever the check returns, so a grant reported to
                    // onRequestPermissionsResult can still open the gallery.
                    boolean addedPermission = PermissionHelper.checkReadPermission(MainActivity.this, 1);
                    setPendingAction(MainActivity.this, "Choose from Gallery");
                    if (addedPermission) {
                        launchGallery(MainActivity.this);
                    }
                    ImageSourceDialog.super.dismiss();
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera path also records its pending action but starts at once, with no
                    // permission check.
                    setPendingAction(MainActivity.this, "Take Photo");
                    launchCamera(MainActivity.this);
                    ImageSourceDialog.super.dismiss();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageSourceDialog.super.dismiss();
                }
            });
            super.show();
        }
    }

    // Shows the rate dialog
    public void showRateDialog() {
        RateDialog cu = new RateDialog(MainActivity.this);
        cu.show();
    }

    // Asks the user to rate the app
    class RateDialog extends Dialog {
        Context context;

        public RateDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.rate_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            TextView heading = findViewById(R.id.keyboardHeading);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);

            Button noButton = (Button)v.findViewById(R.id.no);
            Button yesButton = (Button)v.findViewById(R.id.yes);

            noButton.setTypeface(font);
            yesButton.setTypeface(font);

            TextView body = findViewById(R.id.keyboardBody);
            Typeface lightfont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            body.setTypeface(lightfont);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateDialog.super.dismiss();
                    // Declining a rating shows an ad through LandingActivity and closes the editor
                    // in the callback.
                    LandingActivity.showAdThen(new Callback() {
                        @Override public void onComplete() { finish(); }
                    });
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateDialog.super.dismiss();
                    // commit writes synchronously; with the rate key at "yes", onBackPressed
                    // finishes without asking again.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ColorSplashRate", "yes").commit();

                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                        overridePendingTransition(2130772004, 2130772005);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            super.show();

        }
    }

    void showResetDialog() {
        new ResetDialog(MainActivity.this).show();
    }

    class ResetDialog extends Dialog {
        Context context;

        public ResetDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.reset_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            TextView heading = findViewById(R.id.keyboardHeading);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);

            Button noButton = (Button)v.findViewById(R.id.no);
            Button yesButton = (Button)v.findViewById(R.id.yes);

            noButton.setTypeface(font);
            yesButton.setTypeface(font);

            TextView body = findViewById(R.id.keyboardBody);
            Typeface lightfont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            body.setTypeface(lightfont);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResetDialog.super.dismiss();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset rebuilds the grayscale base from the original, empties the temp
                    // folder, returns the view to zoom 1 with the full-colour brush, and drops the
                    // stroke history so undo has nothing left.
                    ResetDialog.super.dismiss();
                    grayBitmap = toGrayscale(originalBitmap);
                    clearTempDir();
                    touchImage.setupBitmaps();
                    touchImage.zoom = 1;
                    touchImage.fitToView();
                    touchImage.updateBrushSize();
                    touchImage.applyBrushStyle();
                    // performClick runs the fullMode case of onClick, which sets fillKey to -1,
                    // the original-colour source and the button highlights.
                    colorModeButton.performClick();
                    strokes.clear();
                }
            });
            super.show();
        }
    }

    // Renders the strokes onto the full-size image, saves it and returns the intent that shows it
    Intent buildSavedIntent(Bitmap sourceBitmap) {
        // Runs on the SaveImageTask thread and reads the static strokes and touchImage.baseBitmap;
        // grayCopy serves both as the canvas base and as the source for -2 and tinted strokes.
        Bitmap grayCopy = toGrayscale(sourceBitmap);
        Bitmap mainBitmap = grayCopy.copy(Bitmap.Config.ARGB_8888, true);
        // ratio maps screen-size strokes onto the larger source. For example, an 1100-pixel-wide
        // source over a 512-pixel base gives about 2.15, so a 20-pixel stroke is drawn about 43
        // pixels wide with a blur radius near 5.4.
        float ratio =  (float)mainBitmap.getWidth() / (float)touchImage.baseBitmap.getWidth();
        Canvas mainCanvas = new Canvas(mainBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // -10 is neither -1 nor -2, so a first stroke of either of those kinds builds its paint.
        int previousColor = -10;

        for (int i = 0; i < strokes.size(); i++) {
            PointPathScaler pd = (PointPathScaler) strokes.elementAt(i);
            // The stroke's fill key: -1 paints from the full-colour
            // source, -2 from the grayscale copy, and any other value is an ARGB colour used to
            // tint the grayscale copy. The shader is rebuilt only when this key differs from the
            // previous stroke, so consecutive strokes of the same kind share one paint.
            if (previousColor!= pd.fillKey) {
                if(pd.fillKey==-1)
                {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(sourceBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
                else if(pd.fillKey==-2)
                {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(grayCopy, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
                else {
                    // Each colour channel of the gray is scaled by the key's channel over 256. For
                    // key 0xFF3366CC, a gray value of 200 becomes about (40, 80, 159), and alpha
                    // is scaled by 255 / 256.
                    Bitmap tintedBitmap = grayCopy.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(tintedBitmap);
                    Paint palette = new Paint();
                    ColorMatrix matrix = new ColorMatrix(new float[] {
                            ((pd.fillKey >> 16) & 0xFF) / 256f, 0, 0, 0, 0,
                            0, ((pd.fillKey >> 8) & 0xFF) / 256f, 0, 0, 0,
                            0, 0, ((pd.fillKey) & 0xFF) / 256f, 0, 0,
                            0, 0, 0, ((pd.fillKey >>> 24) & 0xFF) / 256f, 0});
                    palette.setColorFilter(new ColorMatrixColorFilter(matrix));
                    canvas.drawBitmap(grayCopy, 0, 0, palette);
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(tintedBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
            }
            previousColor = pd.fillKey;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pd.width*ratio);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke's alpha, 0 to 255, is reapplied on every stroke
            // because the paint object can be shared between strokes.
            paint.setAlpha(pd.alpha);
            // The blur radius is one eighth of the scaled width, which softens the stroke edge in
            // proportion to its size.
            paint.setMaskFilter(new BlurMaskFilter((pd.width*ratio)/8, BlurMaskFilter.Blur.NORMAL));
            Path tempPath = pd.toScaledPath(ratio);
            mainCanvas.drawPath(tempPath,paint);
        }

        Intent intent;
        String fileName = System.currentTimeMillis() + ".jpg";
        // Before Q the image is written as a file under saveDir at JPEG quality 100; from Q on, a
        // MediaStore record is created and written at quality 90.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            String path = saveDir + "/" + fileName;
            savedPath = path;
            File dir = new File(saveDir);
            dir.mkdirs();
            File file = new File(path);
            // Any existing file with the same time-based name is removed before writing.
            if (file.exists()) file.delete();
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                if (!mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) throw new IOException("Failed to save bitmap.");
                fOut.flush();
                // Bitmaps are recycled only after the file is written. If an exception is thrown
                // first, they are left for the collector.
                grayCopy.recycle();
                mainBitmap.recycle();

            } catch (Exception e) {
                e.printStackTrace();
                // A partial file would open as a broken image; without it nothing opens.
                file.delete();
            }
            // Success is judged by whether the file exists, which a failed write removes.
            if (file.exists()) {
                // The media scanner connection makes the new file visible to gallery apps;
                // FinishedWork receives a file URI and the "hq" quality tag.
                MediaScanner m = new MediaScanner(savedPath);
                MediaScannerConnection s = new MediaScannerConnection(this, m);
                m.setConnection(s);
                s.connect();
                intent = new Intent(MainActivity.this, FinishedWork.class);
                intent.putExtra("imageSaveLocation", Uri.fromFile(file));
                intent.putExtra("quality", "hq");
            } else {
                return null;
            }
        }
        else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Color Splash");
            ContentResolver resolver = getContentResolver();
            Uri uri;
            // insert returns null when no record can be made, and that case takes the same failure
            // path as a failed write.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                try (OutputStream fos = resolver.openOutputStream(uri)) {
                    if (!mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                        throw new IOException("Failed to save bitmap.");
                    }
                    fos.flush();
                }
                mainBitmap.recycle();
                intent = new Intent(MainActivity.this, FinishedWork.class);
                intent.putExtra("imageSaveLocation", uri);
                intent.putExtra("quality", "hq");
            } catch (IOException e) {
                mainBitmap.recycle();
                // The half-made record is deleted so no empty entry remains in the media store.
                if (uri != null) resolver.delete(uri, null, null);
                return null;
            }
        }
        return intent;
    }

    // Saves the on-screen image in normal quality and opens it
    void saveAndOpen() {
        // Runs on the UI thread and writes touchImage.baseBitmap, the on-screen result, so it
        // needs no reload or stroke replay. saveDialog must already be set, which happens when the
        // save button opens it.
        saveDialog.dismiss();
        String fileName = System.currentTimeMillis() + ".jpg";

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            String path = saveDir + "/" + fileName;
            savedPath = path;
            File dir = new File(saveDir);
            dir.mkdirs();
            File file = new File(path);
            if (file.exists()) file.delete();
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                if (!touchImage.baseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) throw new IOException("Failed to save bitmap.");
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
            // Before Q, FinishedWork opens right away; a failed write leaves no file, so nothing
            // opens and no message is shown.
            if (file.exists()) {
                MediaScanner m = new MediaScanner(savedPath);

                MediaScannerConnection s = new MediaScannerConnection(this, m);
                m.setConnection(s);
                s.connect();
                Intent i = new Intent(this, FinishedWork.class);

                i.putExtra("imageSaveLocation", Uri.fromFile(file));
                i.putExtra("quality", "normal");
                startActivity(i);
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Color Splash");
            ContentResolver resolver = getContentResolver();
            Uri uri;
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                try (OutputStream fos = resolver.openOutputStream(uri)) {
                    if (!touchImage.baseBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                        throw new IOException("Failed to save bitmap.");
                    }
                    fos.flush();
                }
                Intent i = new Intent(this, FinishedWork.class);
                i.putExtra("imageSaveLocation", uri);
                i.putExtra("quality", "normal");
                // From Q on, an ad is shown through LandingActivity first, and FinishedWork opens
                // in its callback.
                LandingActivity.showAdThen(new Callback() {
                    @Override
                    public void onComplete() { startActivity(i); }
                });
            } catch (IOException e) {
                if (uri != null) resolver.delete(uri, null, null);
                Toast.makeText(getApplicationContext(), "Couldn't save the image!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    //Permission Listener
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 comes from the gallery choice in ImageSourceDialog. Code 3 comes from the
        // high-quality paths. Code 2 comes from the normal-quality save and also from
        // UnlockDialog's watch-ad path, and either grant leads here to saveAndOpen. A denial or an
        // empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingAction is set before the check that requests code 1, so it is not
                    // null here.
                    if (pendingAction.equals("Take Photo")) {
                        takePhoto();
                    } else if (pendingAction.equals("Choose from Gallery")) {
                        openGallery();
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save HQ Image
                    processPickedImage(inputUri);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save normal quality image
                    saveAndOpen();
                }
                break;
        }
    }

    /**
     * The first resume follows onCreate, whose transition initUi has already set; only later
     * resumes, returning from other screens, use the slide animation.
     */
    boolean firstResume = true;

    @Override
    public void onPause() {
        if (bannerAd != null) bannerAd.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!firstResume)
            overridePendingTransition (android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        else
            firstResume = false;

        super.onResume();
        // The flag is checked on every resume, so a change to LandingActivity.adRemoved is
        // reflected when the editor comes back to the front.
        if (LandingActivity.adRemoved) {
            topBar.setVisibility(View.GONE);
        }
        if (bannerAd != null) bannerAd.resume();
    }

    void clearTempDir(){
        // Only direct entries are deleted; a non-empty subfolder fails to delete and stays. list
        // returns null on an I/O error, and that case is skipped.
        tempDir = new File(tempDirPath);
        if (!tempDir.exists())
            tempDir.mkdirs();
        if(tempDir.isDirectory())
        {
            String[] children = tempDir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++)
                {
                    new File(tempDir, children[i]).delete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.wtf("Click : ", "Inside onclick");
        switch (v.getId()) {
            case R.id.backArrow:
                onBackPressed();
                break;
            case R.id.undoButton:
                Log.wtf("undo", strokes.size()+"");
                // Undo removes the newest stroke and replays the rest through redrawStrokes; with
                // no strokes left, only a toast appears.
                if (!strokes.isEmpty()){
                    strokes.remove(strokes.size()-1);
                    redrawStrokes();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No undo available!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.confirmSizeButton:
                // Confirming the size resets zoom to 1 first, so the brush becomes (progress + 50)
                // × strokeRatio, and the view is fitted back to the screen.
                touchImage.zoom = 1;
                touchImage.brushSize = ((brushSizeBar.getProgress() + 50) / touchImage.zoom);
                float shapeRadius = (touchImage.brushSize *= touchImage.strokeRatio);
                brushView.setShapeRadiusRatio(shapeRadius);
                touchImage.fitToView();
                touchImage.updateBrushSize();
                break;
            case R.id.fullMode:
                // The three fill modes set mode NONE and editButton sets DRAG; each case
                // highlights its own button and sets the idle colour on the other three.
                touchImage.mode = TouchImageView.NONE;
                pickColorButton.setBackgroundColor(idleButtonColor);
                grayscaleButton.setBackgroundColor(idleButtonColor);
                brushButton.setBackgroundColor(idleButtonColor);
                colorModeButton.setBackgroundColor(activeButtonColor);
                touchImage.sourceBitmap = originalBitmap;
                touchImage.refreshMatrixValues();
                touchImage.applyShader();
                // fillKey is set to the same keys a stroke stores: -1 for the original
                // colours, -2 for grayscale, or an ARGB colour when one is picked.
                touchImage.fillKey = -1;

                break;

            case R.id.soloMode:
                touchImage.mode = TouchImageView.NONE;
                pickColorButton.setBackgroundColor(idleButtonColor);
                colorModeButton.setBackgroundColor(idleButtonColor);
                brushButton.setBackgroundColor(idleButtonColor);
                grayscaleButton.setBackgroundColor(activeButtonColor);
                // A fresh grayscale bitmap is made on each press rather than reusing grayBitmap.
                touchImage.sourceBitmap = toGrayscale(originalBitmap);
                touchImage.refreshMatrixValues();
                touchImage.applyShader();
                touchImage.fillKey = -2;

                break;
            case R.id.plusMode:
                // The colour takes effect only on ok; moving the wheel and pressing cancel change
                // nothing.
                ColorPickerDialogBuilder.with(appContext)
                        .setTitle("Choose color")
                        .initialColor(defaultColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                defaultColor = selectedColor;
                                // grayBitmap is drawn through the colour matrix on top of a
                                // grayscale copy. For red 0xFFFF0000 the red factor is 255 / 256
                                // and green and blue are 0, so a gray of 128 becomes about (127.5,
                                // 0, 0).
                                Bitmap tintedBitmap = toGrayscale(originalBitmap);
                                Canvas c = new Canvas(tintedBitmap);
                                Paint paint = new Paint();
                                float[] mat = new float[] {
                                        ((selectedColor >> 16) & 0xFF) / 256f, 0, 0, 0, 0,
                                        0, ((selectedColor >> 8) & 0xFF) / 256f, 0, 0, 0,
                                        0, 0, ((selectedColor) & 0xFF) / 256f, 0, 0,
                                        0, 0, 0, ((selectedColor >>> 24) & 0xFF) / 256f, 0};
                                ColorMatrix cm = new ColorMatrix(mat);
                                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                                paint.setColorFilter(f);
                                c.drawBitmap(grayBitmap, 0, 0, paint);
                                touchImage.sourceBitmap = tintedBitmap;
                                touchImage.refreshMatrixValues();
                                touchImage.applyShader();
                                touchImage.fillKey = selectedColor;
                                touchImage.mode = TouchImageView.NONE;

                                colorModeButton.setBackgroundColor(idleButtonColor);
                                brushButton.setBackgroundColor(idleButtonColor);
                                pickColorButton.setBackgroundColor(activeButtonColor);
                                grayscaleButton.setBackgroundColor(idleButtonColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.editButton:
                touchImage.mode = TouchImageView.DRAG;
                pickColorButton.setBackgroundColor(idleButtonColor);
                grayscaleButton.setBackgroundColor(idleButtonColor);
                colorModeButton.setBackgroundColor(idleButtonColor);
                brushButton.setBackgroundColor(activeButtonColor);

                break;
            case R.id.saveButton:
                // A new dialog is created on each press; saveAndOpen, the reward handler and the
                // buy path dismiss whichever one was made last.
                saveDialog = new SaveQualityDialog(
                        this);
                saveDialog.show();
                break;
            case R.id.resetButton:
                showResetDialog();
                break;
            case R.id.backButton:
                // The backButton id opens the image source chooser; the backArrow id is the one
                // that runs the back action.
                showSourceDialog();
                break;
            case R.id.showTools:
                toolsButton.setBackgroundColor(activeButtonColor);
                toolsPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.hideTools:
                toolsButton.setBackgroundColor(idleButtonColor);
                toolsPanel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Static forwarders to this instance's private members, called from the dialogs and callbacks
     * with MainActivity.this.
     */
    static List getUnlockSkus(MainActivity c) { return c.unlockSkus; }
    static com.android.billingclient.api.ProductDetails getUnlockProduct(MainActivity c) { return c.unlockProduct; }
    static void setRewardedAd(MainActivity c, RewardedAd r) { c.rewardedAd = r; }
    static void setUnlockProduct(MainActivity c, com.android.billingclient.api.ProductDetails u) { c.unlockProduct = u; }
    static void setPendingAction(MainActivity c, String s) { c.pendingAction = s; }
    static void launchCamera(MainActivity c) { c.takePhoto(); }
    static void launchGallery(MainActivity c) { c.openGallery(); }
    static boolean hasNetwork(MainActivity c) { return c.isNetworkAvailable(); }
    static void prepareRewardedAd(MainActivity c) { c.loadRewardedAd(); }
    static void processImage(MainActivity c, Uri u) { c.processPickedImage(u); }
    static void runRewardedAd(MainActivity c) { c.showRewardedAd(); }

    void queryUnlockDetails() {
        // One in-app product entry is built per SKU; from a successful answer, only the product
        // whose id equals the first SKU is kept, and a failed query leaves unlockProduct as it
        // was.
        ArrayList subscriptionProductList = new ArrayList();
        for (String skuId : (List<String>) unlockSkus) {
            subscriptionProductList.add(
                    com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType("inapp")
                            .build()
            );
        }

        com.android.billingclient.api.QueryProductDetailsParams queryProductDetailsParams =
                com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(subscriptionProductList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new billing.ProductDetailsCallback() {
            @Override
            public void onProductDetailsResult(BillingResult billingResult, List productDetailsList) {
                // Code 0 is the library's OK code; with any other code or a null list, nothing is
                // stored.
                if (billingResult.getResponseCode() == 0
                        && productDetailsList != null) {
                    for (com.android.billingclient.api.ProductDetails skuDetails : (List<com.android.billingclient.api.ProductDetails>) productDetailsList) {
                        if (skuDetails.getProductId().equals(getUnlockSkus(MainActivity.this).get(0))) {
                            setUnlockProduct(MainActivity.this, skuDetails);
                        }
                    }
                }
            }
        });
    }

    public AdSize getBannerSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // From Android R the current window bounds are used, so the width follows the window,
        // including in split screen; older versions use the display metrics width.
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidth = (int) (getWindowManager().getCurrentWindowMetrics().getBounds().width());
        } else {
            adWidth = (int) (outMetrics.widthPixels);
        }
        float density = outMetrics.density;
        // The adaptive banner API takes a width in dp, so pixels are divided by density: 1080
        // pixels at density 2.625 gives about 411 dp.
        float adWidthPixels = adWidth / density;
        // Get adaptive ad size for the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,  (int) adWidthPixels);
    }

    private void showRewardedAd() {
        // With no ad loaded, the user's choice only logs; UnlockDialog has already closed, so the
        // save dialog is left as it was.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        // Whether the ad is dismissed or fails to show, it is dropped and a new one is loaded,
        // because a rewarded ad object is shown only once.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Ad closed
                setRewardedAd(MainActivity.this, null);
                prepareRewardedAd(MainActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Ad Closed");
                bundle.putString("item_name", "Ad Closed");
                bundle.putString("content_type", "Ad Feedback");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                setRewardedAd(MainActivity.this, null);
                prepareRewardedAd(MainActivity.this);
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // The high-quality save starts only when the reward is earned; closing the ad early saves
        // nothing.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                saveDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (PermissionHelper.checkWritePermission(MainActivity.this, 3)){
                        processImage(MainActivity.this, inputUri);
                    }
                } else {
                    processImage(MainActivity.this, inputUri);
                }
                // While rewardedAd is still set, this load call does nothing; the dismissal
                // callback clears it and loads the next ad.
                prepareRewardedAd(MainActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Ad Seen");
                bundle.putString("item_name", "Ad Seen");
                bundle.putString("content_type", "Ad Feedback");
            }
        });
    }

    /**
     * Offers two ways to unlock high quality, a rewarded ad or a purchase; the buy label is built
     * from the loaded product when that succeeds and otherwise keeps its default text.
     */
    class UnlockDialog extends Dialog {
        Context context;

        public UnlockDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.unlock_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            RadioButton watchAdButton = (RadioButton) v
                    .findViewById(R.id.ad);
            CustomRadioButton buyButton = (CustomRadioButton) v
                    .findViewById(R.id.pro);
            String buttonText = "Unlock Permanently (Buy)";
            try {
                buttonText = "Unlock Permanently @" + getUnlockProduct(MainActivity.this).a().a();
            } catch (NullPointerException e) {
                // Keep the default text when the price is not loaded
            }
            buyButton.setText(buttonText);
            LinearLayout billDetails = findViewById(R.id.billDetails);
            // A tap on the buy button's right-edge drawable reveals the billing details; taps on
            // other edges do nothing.
            buyButton
                    .setDrawableClickListener(new EdgeListener() {
                        @Override
                        public void onEdgeHit(EdgeListener.Edge edge) {
                            switch (edge) {
                                case RIGHT:
                                    if (billDetails.getVisibility() != View.VISIBLE)
                                        billDetails.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            // With ads removed, only buying is offered, and it is preselected.
            if (LandingActivity.adRemoved) {
                watchAdButton.setVisibility(View.GONE);
                buyButton.setChecked(true);
            }

            TextView heading = findViewById(R.id.keyboardHeading);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);

            Button noButton = (Button)v.findViewById(R.id.no);
            Button yesButton = (Button)v.findViewById(R.id.yes);

            noButton.setTypeface(font);
            yesButton.setTypeface(font);

            TextView body = findViewById(R.id.keyboardBody);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockDialog.super.dismiss();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockDialog.super.dismiss();
                    // The ad path needs a network and, before Q, write permission under code 2
                    // before the ad runs. Without a network, only a toast appears.
                    if (watchAdButton.isChecked()) {
                        if (hasNetwork(MainActivity.this)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                if (PermissionHelper.checkWritePermission(MainActivity.this, 2)) {
                                    runRewardedAd(MainActivity.this);
                                }
                            } else {
                                runRewardedAd(MainActivity.this);
                            }
                        } else {
                            Toast.makeText(appContext, "No internet connection! :(", Toast.LENGTH_LONG).show();
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "No Internet");
                            bundle.putString("item_name", "No Internet");
                            bundle.putString("content_type", "Ad Feedback");
                        }
                    } else {
                        // The buy path closes the save dialog before billing starts; a null
                        // pointer during launch is caught and reported with a toast.
                        saveDialog.dismiss();
                        try {
                            launchBillingFlow();
                        } catch(NullPointerException e) {
                            Toast.makeText(MainActivity.this, "Error Purchasing, Try Again Later", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            super.show();
        }
    }

    void showLoveDialog() {
        LoveDialog cu = new LoveDialog(MainActivity.this);
        cu.show();
    }

    class LoveDialog extends Dialog {
        Context context;

        public LoveDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.love_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            TextView heading = findViewById(R.id.keyboardHeading);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);

            Button noButton = (Button)v.findViewById(R.id.no);
            Button yesButton = (Button)v.findViewById(R.id.yes);

            noButton.setTypeface(font);
            yesButton.setTypeface(font);

            TextView body = findViewById(R.id.keyboardBody);
            Typeface lightfont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");
            body.setTypeface(lightfont);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoveDialog.super.dismiss();
                    LandingActivity.showAdThen(new Callback() {
                        @Override public void onComplete() { finish(); }
                    });
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes stores the love key, so the next back press skips this dialog, then asks
                    // for a rating.
                    LoveDialog.super.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ColorSplashLove", "yes").commit();
                    showRateDialog();
                }
            });
            super.show();
        }
    }

    class DontShowAgainDialog extends Dialog {
        Context context;

        public DontShowAgainDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.dont_show_again_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            Button noButton = (Button)v.findViewById(R.id.dontshow_againbutton);
            final CheckBox checkBox =(CheckBox)v.findViewById(R.id.dontshow_againcheckbox);

            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A ticked box writes "no" to the "show" key, which initUi reads to skip this
                    // notice; an unticked box writes "yes".
                    if(checkBox.isChecked()){

                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("show", "no").commit();
                    }

                    else{

                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("show", "yes").commit();
                    }

                    DontShowAgainDialog.super.dismiss();
                }
            });


            super.show();

        }

    }

    class SaveQualityDialog extends Dialog {
        Context context;

        public SaveQualityDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.save_quality_dialog, null);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            super.setContentView(v);

            TextView heading = findViewById(R.id.keyboardHeading);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");
            heading.setTypeface(font);

            Button noButton = (Button)v.findViewById(R.id.no);
            Button yesButton = (Button)v.findViewById(R.id.yes);

            noButton.setTypeface(font);
            yesButton.setTypeface(font);

            Typeface lightfont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/OpenSans-Light.ttf");

            final RadioButton normalButton = (RadioButton) v
                    .findViewById(R.id.normal);
            final RadioButton hqButton = (RadioButton) v.findViewById(R.id.hq);
            normalButton.setTypeface(lightfont);
            hqButton.setTypeface(lightfont);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveQualityDialog.super.dismiss();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Normal quality saves the on-screen bitmap. Before Q it waits for write
                    // permission; if the check returns false, the grant for code 2 calls
                    // saveAndOpen later, and saveAndOpen closes this dialog.
                    if (normalButton.isChecked()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (PermissionHelper.checkWritePermission(MainActivity.this, 2)) {
                                saveAndOpen();
                            }
                        } else {
                            saveAndOpen();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "Normal Quality");
                        bundle.putString("item_name", "Normal Quality");
                        bundle.putString("content_type", "Save Type");
                    } else if (hqButton.isChecked()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "High Quality");
                        bundle.putString("item_name", "High Quality");
                        bundle.putString("content_type", "Save Type");
                        // High quality saves at once only when unlocked. Otherwise, with a
                        // network, UnlockDialog opens over this dialog, which stays open until the
                        // reward or buy path dismisses it; offline, only a toast appears.
                        boolean hdUnlocked = LandingActivity.hdUnlocked;
                        if (hdUnlocked) {
                            SaveQualityDialog.super.dismiss();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                if (PermissionHelper.checkWritePermission(MainActivity.this, 3)) {
                                    processImage(MainActivity.this, inputUri);
                                }
                            } else {
                                processImage(MainActivity.this, inputUri);
                            }
                        } else if (MainActivity.hasNetwork(MainActivity.this)) {
                            new UnlockDialog(appContext).show();
                        } else {
                            Toast.makeText(appContext, "Internet Connection Required", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            super.show();
        }
    }

    // Redraws all remaining strokes onto a fresh grayscale bitmap
    void redrawStrokes()
    {
        // Replays every stroke at screen scale, ratio 1, onto a fresh copy of grayBitmap, so an
        // undone stroke simply disappears from the result.
        touchImage.drawBitmap = grayBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // The shared canvas object is retargeted rather than replaced, so any code holding
        // touchImage.canvas now draws on the new bitmap.
        touchImage.canvas.setBitmap(touchImage.drawBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int previousColor = -10;
        for (int i = 0; i < strokes.size(); i++) {
            PointPathScaler pd = (PointPathScaler) strokes.elementAt(i);
            // As in buildSavedIntent, a paint is rebuilt only when the key changes, but the
            // sources here are the static originalBitmap and grayBitmap at screen size.
            if (previousColor!= pd.fillKey) {
                if(pd.fillKey==-1)
                {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(originalBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
                else if(pd.fillKey==-2)
                {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(grayBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
                else {
                    Bitmap tintedBitmap = grayBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(tintedBitmap);
                    Paint palette = new Paint();
                    ColorMatrix matrix = new ColorMatrix(new float[] {
                            ((pd.fillKey >> 16) & 0xFF) / 256f, 0, 0, 0, 0,
                            0, ((pd.fillKey >> 8) & 0xFF) / 256f, 0, 0, 0,
                            0, 0, ((pd.fillKey) & 0xFF) / 256f, 0, 0,
                            0, 0, 0, ((pd.fillKey >>> 24) & 0xFF) / 256f, 0});
                    palette.setColorFilter(new ColorMatrixColorFilter(matrix));
                    canvas.drawBitmap(grayBitmap, 0, 0, palette);
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(tintedBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
                }
            }
            previousColor = pd.fillKey;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pd.width);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setAlpha(pd.alpha);
            paint.setMaskFilter(new BlurMaskFilter((pd.width/8), BlurMaskFilter.Blur.NORMAL));
            Path tempPath = pd.toScaledPath(1);
            touchImage.canvas.drawPath(tempPath,paint);
        }
        // The view, its baseBitmap and the preview all take the result; baseBitmap is a separate
        // copy, which saveAndOpen writes and buildSavedIntent uses to compute its ratio.
        touchImage.setImageBitmap(touchImage.drawBitmap);
        touchImage.baseBitmap = touchImage.drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(touchImage.drawBitmap);
    }
}
