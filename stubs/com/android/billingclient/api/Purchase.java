// Stand-in for the Google Play Billing client (billing service, not served): a purchase read from its JSON
// record and signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String json, signature;
    private final JSONObject o;

    public Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
        try {
            o = new JSONObject(json);
        } catch (org.json.JSONException e) {
            // The library's constructor throws the checked JSONException on malformed JSON; this
            // stub throws IllegalArgumentException instead.
            throw new IllegalArgumentException(e);
        }
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public int getPurchaseState() {
        return o.optInt("purchaseState");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = o.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    String getProductType() {
        return o.optString("productType");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return o.optLong("purchaseTime");
    }
}
