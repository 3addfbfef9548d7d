// Stand-in for Play Billing's product details listener (not the real library): given the products found.
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ProductDetailsCallback {
    void onProductDetailsResult(BillingResult billingResult, List productDetailsList);
}
