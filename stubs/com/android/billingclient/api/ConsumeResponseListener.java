// Stand-in for the Google Play Billing client (billing service, not served): the listener the client answers.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
