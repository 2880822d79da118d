/*
 * Tests BillingManager directly, without the Flutter channel, recording every listener callback
 * into one events list in arrival order. Owned purchases are faked by putting Purchase objects
 * into BillingClient.OWNED. Each test idles the main looper so asynchronous results are delivered
 * before it checks them.
 */
package com.melnotia.meyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final List<Object> events = new ArrayList<>();
    private final BillingManager manager = new BillingManager(Robolectric.buildActivity(Activity.class).get(),
            new BillingManager.BillingUpdatesListener() {
                public void onPurchasesUpdated(int code, String message, List<Purchase> purchases) {
                    events.add(purchases);
                }

                public void onQueryPurchasesUpdated(int code, List<Purchase> purchases) {
                    events.add(purchases);
                }

                public void onConsumeFinished(String token, int code) {
                    events.add(token + ":" + code);
                }
            });

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void own(String token) {
        // The purchase JSON holds only the token and the inapp product type, and the second
        // argument is left empty.
        BillingClient.OWNED.put(token, new Purchase("{\"purchaseToken\":\"" + token + "\",\"productType\":\"inapp\"}", ""));
    }

    @Test
    public void consumeConnectsFirstAndConsumesEachTokenOnce() {
        BillingClient.OWNED.clear();
        own("t1");
        // No connection was started, yet the first consume reports t1:0, so consumeAsync connects
        // on its own. Consuming t1 again adds no event, while the unowned t2 reports
        // ITEM_NOT_OWNED.
        manager.consumeAsync("t1");
        idle();
        manager.consumeAsync("t1");
        manager.consumeAsync("t2");
        idle();
        assertEquals(List.of("t1:0", "t2:" + BillingClient.BillingResponseCode.ITEM_NOT_OWNED), events);
    }

    @Test
    public void queryGivesNullForNoPurchases() {
        BillingClient.OWNED.clear();
        // The connection callback records its code, giving events[0] = 0. A query with nothing
        // owned records null rather than an empty list, and after own a query records a list of
        // one.
        manager.startServiceConnection((code, message) -> events.add(code));
        idle();
        manager.queryPurchases();
        idle();
        own("t1");
        manager.queryPurchases();
        idle();
        assertEquals(0, events.get(0));
        assertNull(events.get(1));
        assertEquals(1, ((List<?>) events.get(2)).size());
    }
}
