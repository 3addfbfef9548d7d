// Stand-in for Play Billing's connection listener (not the real library): told when the client is set up or lost.
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConnectionCallback {
    void onSetupFinished(BillingResult billingResult);

    void onServiceDisconnected();
}
