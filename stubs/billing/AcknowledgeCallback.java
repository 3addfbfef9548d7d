// Stand-in for Play Billing's acknowledge listener (not the real library): told when a purchase is acknowledged.
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeCallback {
    void onAcknowledged(BillingResult billingResult);
}
