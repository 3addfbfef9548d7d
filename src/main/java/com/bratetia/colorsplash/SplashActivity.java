/*
 * Shows a full-screen splash for five seconds while it starts the mobile ads SDK and connects to
 * Play Billing, then opens LandingActivity. onCreate starts the countdown, initializes ads and
 * opens the billing connection. Once connected, it queries the "remove_ad" product details and the
 * user's existing in-app purchases. Each purchase found there, or delivered later through the
 * update listener, goes through handlePurchase, which sets the static isAdRemoved flag and
 * acknowledges the purchase if needed. When the countdown ends, that flag decides whether the
 * application's ad is shown before landing.
 */
package com.bratetia.colorsplash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import billing.AcknowledgeCallback;
import billing.AcknowledgeParams;
import billing.ConnectionCallback;
import billing.ProductDetailsCallback;
import billing.PurchaseUpdateCallback;
import billing.PurchasesCallback;
import billing.PurchasesQuery;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, so the timer's onFinish reads the value left by any billing callback; this class
     * only sets it to true, so it skips the ad only if a purchase was handled before the five
     * seconds ran out.
     */
    static boolean isAdRemoved = false;
    private BillingClient billingClient;

    private ProductDetails productDetails;

    // Guards against initializing the ads SDK more than once
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Whole seconds remaining, rounded up in onTick and reset to 0 when the countdown finishes.
     */
    private long timer;
    private CountDownTimer countDownTimer;

    private final PurchaseUpdateCallback purchasesUpdatedListener = new PurchaseUpdateCallback() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List list) {
            // Response code 0 is the billing library's OK code; a failed result, a null list or an
            // empty list is ignored.
            if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    handlePurchase((Purchase) it.next());
                }
            }
        }
    };

    /**
     * The single product id is used both to build the product-details query and, through get(0),
     * to match purchases in handlePurchase.
     */
    private final List skuList = Collections.unmodifiableList(new ArrayList() {
        {
            add("remove_ad");
        }
    });

    class SplashCountDownTimer extends CountDownTimer {
        SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            SplashActivity.this.timer = 0L;
            // Whichever branch runs, landing opens: after the ad reports completion, or at once
            // when ads were removed.
            if (!SplashActivity.isAdRemoved) {
                ((MyApplicationNew) SplashActivity.this.getApplication()).showAdIfAvailable(SplashActivity.this, new MyApplicationNew.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        SplashActivity.this.openLanding();
                    }
                });
            } else {
                SplashActivity.this.openLanding();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 4300 ms left truncates to 4 seconds, and adding 1 gives 5, so a partial
            // second counts as a whole one.
            SplashActivity.this.timer = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
        }
    }

    void openLanding() {
        startActivity(new Intent(this, LandingActivity.class));
        // Finishing removes the splash from the back stack, so Back from landing does not return
        // here.
        finish();
    }

    private void startTimer(long millis) {
        // Ticks every 1000 ms until millis has elapsed, then onFinish runs on the main thread.
        countDownTimer = new SplashCountDownTimer(millis, 1000).start();
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone, by rotation or by the user leaving, opens nothing.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        // The countdown starts before billing connects, so the purchase check races these five
        // seconds.
        startTimer(5000L);
        initAds();



        // The listener set on the builder receives purchases made while this client is connected.
        BillingClient client = BillingClient.newBuilder(this).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        this.billingClient = client;
        client.startConnection(new ConnectionCallback() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                // Queries run only on an OK setup result; a failed setup, or the empty
                // onServiceDisconnected, leaves isAdRemoved unchanged.
                if (billingResult.getResponseCode() == 0) {
                    SplashActivity.this.querySkuDetails();
                    // Querying owned in-app purchases restores the flag for a user who bought on
                    // an earlier launch.
                    SplashActivity.this.billingClient.queryPurchasesAsync(PurchasesQuery.newBuilder().setProductType("inapp").build(), new PurchasesCallback() {
                        @Override
                        public void onPurchasesResult(BillingResult billingResult2, List list) {
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                SplashActivity.this.handlePurchase((Purchase) it.next());
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
    }

    void handlePurchase(Purchase purchase) {
        // State 1 is PURCHASED; pending purchases are neither flagged nor acknowledged.
        if (purchase.getPurchaseState() == 1) {
            // Only the purchase's first product id is checked, by substring containment against
            // "remove_ad".
            if (purchase.getProducts().get(0).toString().contains((CharSequence) this.skuList.get(0))) {
                isAdRemoved = true;
            }
            // The callback ignores the acknowledgement result, so an unacknowledged purchase is
            // acknowledged again when it is seen on a later query.
            if (!purchase.isAcknowledged()) {
                AcknowledgeParams acknowledgeParams = AcknowledgeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                this.billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeCallback() {
                    @Override
                    public void onAcknowledged(BillingResult billingResult) {
                    }
                });
            }
        }
    }

    void querySkuDetails() {

        // Builds one in-app Product entry for each id in skuList.
        ArrayList productList = new ArrayList();
        Iterator it = this.skuList.iterator();
        while (it.hasNext()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String) it.next()).setProductType("inapp").build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        this.billingClient.queryProductDetailsAsync(params, new ProductDetailsCallback() {
            @Override
            public void onProductDetailsResult(BillingResult billingResult, List list) {
                if (billingResult.getResponseCode() == 0 && list != null) {
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        ProductDetails productDetails = (ProductDetails) it2.next();
                        // The first details whose id is "remove_ad" are stored, and the loop stops
                        // there.
                        if (productDetails.getProductId().equals("remove_ad")) {
                            SplashActivity.this.productDetails = productDetails;
                            break;
                        }
                    }
                }
            }
        });
    }

    private void initAds() {
        // If already initialized or starting, don't call again
        if (this.adsInitialized.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this);

        // Ad requests from devices with these ids are served test ads.
        List<String> testDeviceIds = Arrays.asList("7811568773F13D69862107F8504B61E4", "2B57E3D5E9DD0463EE0EDA8F6DDDA5FE");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        // Applied after initialize and before the application's loadAd call, so the first load
        // already uses it.
        MobileAds.setRequestConfiguration(configuration);

        // Load an ad.
        ((MyApplicationNew) getApplication()).loadAd(this);
    }

}
