// Stand-in for Play Billing's purchases-updated listener (not the real library): told the outcome of a purchase flow.
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseUpdateCallback {
    void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
