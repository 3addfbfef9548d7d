// Stand-in for the Play Billing client (not the real library): connects at once and sells nothing.
// Products and purchases exist only where a test adds them through the static test hooks;
// every callback runs synchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import billing.AcknowledgeCallback;
import billing.AcknowledgeParams;
import billing.ConnectionCallback;
import billing.ProductDetailsCallback;
import billing.PurchaseUpdateCallback;
import billing.PurchasesCallback;
import billing.PurchasesQuery;

public class BillingClient {
    private static final Map<String, ProductDetails> testProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();

    private final PurchaseUpdateCallback listener;
    private boolean ready;

    private BillingClient(PurchaseUpdateCallback listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void addTestProduct(String productId, String formattedPrice) {
        testProducts.put(productId, new ProductDetails(productId, formattedPrice));
    }

    public static void addTestPurchase(String productId) {
        testPurchases.put(productId, new Purchase(productId));
    }

    public static void resetTest() {
        testProducts.clear();
        testPurchases.clear();
    }

    public void startConnection(ConnectionCallback callback) {
        ready = true;
        callback.onSetupFinished(new BillingResult(0));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsCallback callback) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (testProducts.containsKey(product.productId)) {
                found.add(testProducts.get(product.productId));
            }
        }
        callback.onProductDetailsResult(new BillingResult(0), found);
    }

    public void queryPurchasesAsync(PurchasesQuery query, PurchasesCallback callback) {
        callback.onPurchasesResult(new BillingResult(0), new ArrayList<>(testPurchases.values()));
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeCallback callback) {
        for (Purchase purchase : testPurchases.values()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
            }
        }
        callback.onAcknowledged(new BillingResult(0));
    }

    /**
     * The real launchBillingFlow only opens the purchase screen and reports the outcome to the
     * listener later. This stub answers at once instead: a product with a test purchase comes back
     * bought with code 0, and any other product gives code 1 (USER_CANCELED) with a null list. The
     * same result is also returned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            Purchase purchase = testPurchases.get(item.productDetails.getProductId());
            if (purchase != null) {
                bought.add(purchase);
            }
        }
        BillingResult result = new BillingResult(bought.isEmpty() ? 1 : 0);
        listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        return result;
    }

    public static class Builder {
        private PurchaseUpdateCallback listener;

        public Builder setListener(PurchaseUpdateCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
