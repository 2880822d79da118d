/*
 * Singleton that turns each app event into a Firebase Analytics event name and a bundle of values,
 * and drops the call when no context is given.
 */
package com.melnotia.my_common_plugin.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The plugin's analytics events, each handed with its values to Firebase Analytics. */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics get() {
        return INSTANCE;
    }

    public void logStandardEvent(Context context, String name) {
        log(context, name, new Bundle());
    }

    public void logPurchaseEvent(Context context, String name, double price) {
        Bundle b = new Bundle();
        // The event is always named purchase. The item's name and price go in as values.
        b.putString("item_name", name);
        b.putDouble("value", price);
        log(context, "purchase", b);
    }

    public void logCompleteRegistrationEvent(Context context, String method) {
        Bundle b = new Bundle();
        b.putString("method", method);
        // Registration is logged under the name sign_up, with the given method as its value.
        log(context, "sign_up", b);
    }

    public void logRetentionEvent(Context context) {
        log(context, "next_day_retention", new Bundle());
    }

    private void log(Context context, String event, Bundle values) {
        // FirebaseAnalytics.getInstance needs a context, so a null one drops the event without an
        // error.
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(event, values);
        }
    }
}
