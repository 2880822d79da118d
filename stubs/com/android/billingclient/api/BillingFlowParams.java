// Stand-in for the Google Play Billing client (billing service, not served): what to buy and for whom.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> products;
    final String accountId;

    private BillingFlowParams(List<ProductDetailsParams> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> products;
        private String accountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * The library's build throws when no product details are given; this one accepts a null or
         * empty list, and launchBillingFlow then fails reading its first entry.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(products, accountId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
