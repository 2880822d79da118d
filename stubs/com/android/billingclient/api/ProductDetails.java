// Stand-in for the Google Play Billing client (billing service, not served): a product on sale; one-time
// products carry their price offer.
package com.android.billingclient.api;

public class ProductDetails {
    private final String id, type, name, description;
    private final OneTimePurchaseOfferDetails offer;

    /**
     * The library's ProductDetails has no public constructor and carries subscription offers; here
     * a test builds one, and a non-inapp type gets no offer at all.
     */
    public ProductDetails(String id, String type, String name, String description,
                          String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        offer = BillingClient.ProductType.INAPP.equals(type)
                ? new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode) : null;
    }

    public String getProductId() {
        return id;
    }

    public String getProductType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice, currency;
        private final long micros;

        OneTimePurchaseOfferDetails(String formattedPrice, long micros, String currency) {
            this.formattedPrice = formattedPrice;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
