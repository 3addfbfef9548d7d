// Stand-in for Play Billing's product details (not the real library): a product id and its one-time
// offer, whose a() is the formatted price text.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final Offer offer;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = new Offer(formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    public Offer a() {
        return offer;
    }

    public static class Offer {
        private final String formattedPrice;

        Offer(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
