// Stand-in for the Google Play Billing client (billing service, not served): the token to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    final String token;

    private ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }
}
