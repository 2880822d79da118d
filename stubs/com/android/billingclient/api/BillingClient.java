// Stand-in for the Google Play Billing client (billing service, not served): a store with nothing
// paid: it connects, sells only the products a test put in PRODUCTS, and a billing flow ends
// cancelled unless a test set PAID; answers reach the listeners later on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;
    }

    /** Test only: the products on sale, by id, and whether billing flows are paid. */
    public static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    public static boolean PAID;
    /** The purchases the account owns, by token (a test may clear it). */
    public static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This build accepts a missing listener, and enablePendingPurchases does nothing; the
         * library's build throws IllegalArgumentException when no purchases-updated listener is
         * set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    private BillingResult ready() {
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void startConnection(BillingClientStateListener l) {
        if (state == ConnectionState.CLOSED) {
            main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED)));
            return;
        }
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            state = ConnectionState.CONNECTED;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    /**
     * Once connected, this stub reports any feature name as supported; the library answers
     * FEATURE_NOT_SUPPORTED when the device's Play Store lacks the feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ready();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = ready();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = PRODUCTS.get(p.id);
            if (r.getResponseCode() == BillingResponseCode.OK && d != null && d.getProductType().equals(p.type)) {
                found.add(d);
            }
        }
        main.post(() -> l.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return ready();
        }
        // The activity is ignored and no purchase screen is shown, unlike the library: only the
        // first product is read, and PAID decides the outcome instead of a user.
        ProductDetails d = params.products.get(0).details;
        if (!PRODUCTS.containsKey(d.getProductId())) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        main.post(() -> {
            if (!PAID) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            // The purchase gets an empty signature, so unlike a Play purchase it cannot pass
            // verification with the app's public key.
            Purchase p = new Purchase("{\"orderId\":\"GPA." + ++orders + "\",\"productIds\":[\""
                    + d.getProductId() + "\"],\"productType\":\"" + d.getProductType() + "\",\"purchaseToken\":\""
                    + token + "\",\"purchaseTime\":" + System.currentTimeMillis()
                    + ",\"purchaseState\":1,\"obfuscatedAccountId\":" + org.json.JSONObject.quote(params.accountId) + "}", "");
            OWNED.put(token, p);
            List<Purchase> list = new ArrayList<>();
            list.add(p);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = ready();
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED.values()) {
            if (r.getResponseCode() == BillingResponseCode.OK && params.type.equals(p.getProductType())) {
                list.add(p);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = !isReady() ? ready() : OWNED.remove(params.token) != null
                ? result(BillingResponseCode.OK) : result(BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> l.onConsumeResponse(r, params.token));
    }
}
