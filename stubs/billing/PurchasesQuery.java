// Stand-in for Play Billing's purchases query parameters (not the real library): the product type asked for,
// which the billing stand-in does not need to tell apart.
package billing;

public class PurchasesQuery {
    private PurchasesQuery() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public PurchasesQuery build() {
            return new PurchasesQuery();
        }
    }
}
