// Stand-in for Play Billing's result (not the real library): a response code, 0 = OK, 1 = user canceled.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
