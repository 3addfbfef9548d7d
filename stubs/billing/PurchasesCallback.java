// Stand-in for Play Billing's purchases query listener (not the real library): given the owned purchases.
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesCallback {
    void onPurchasesResult(BillingResult billingResult, List purchases);
}
