/*
 * Exercises the google_billing channel end to end against the BillingClient used here, whose
 * static PRODUCTS, OWNED and PAID fields set what the store offers, what is owned and whether a
 * purchase goes through. start clears those statics before each test, and end sets the pay type
 * back to Google, since both are process-wide and would otherwise carry over. Results reach Dart
 * in two ways: a direct reply to each call, and onPurchasesUpdated or onConsumeFinished calls
 * pushed back on the channel, which updated inspects. The second test shows that with pay type 2
 * the Google channel goes inert and juhua_billing answers with fixed values.
 */
package com.melnotia.meyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingChannelsTest {
    private static final String G = "google_billing";
    private DartExecutor dart;

    @Before
    public void start() {
        BillingClient.PRODUCTS.clear();
        BillingClient.OWNED.clear();
        BillingClient.PAID = false;
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void end() {
        MainPlugin.Companion.setPayType(MainPlugin.PAY_TYPE_GOOGLE);
    }

    /**
     * A single idle of the main looper is taken as enough for every billing reply. The method name
     * is the assert message, so a failure shows which call got no answer.
     */
    private Object call(String channel, String method, Object args) {
        DartExecutor.Reply r = dart.call(channel, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(method, r.done);
        return r.value;
    }

    /** The purchase list of the last onPurchasesUpdated, after checking its code. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> updated(int code, int calls) {
        // dart.received lists every call the app made to Dart on this channel, in order. The count
        // checks the exact number of onPurchasesUpdated pushes so far, not only that one occurred.
        List<MethodCall> got = dart.received(G);
        MethodCall last = null;
        int n = 0;
        for (MethodCall c : got) {
            if (c.method.equals("onPurchasesUpdated")) {
                last = c;
                n++;
            }
        }
        assertEquals(calls, n);
        // Callers pass counts of one or more, so last has been set by the time it is cast.
        Map<String, Object> m = (Map<String, Object>) last.arguments;
        assertEquals(code, m.get("code"));
        return (List<Map<String, Object>>) m.get("list");
    }

    private static Map<String, Object> buy(String sku) {
        Map<String, Object> m = new HashMap<>();
        m.put("sku", sku);
        // The uid is fixed; only the sku varies between purchases.
        m.put("uid", "u1");
        return m;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void googleBillingConnectsListsBuysQueriesAndConsumes() throws Exception {
        BillingClient.PRODUCTS.put("gem1", new ProductDetails("gem1", "inapp", "Gems", "10 gems", "$4.99", 4990000, "USD"));
        BillingClient.PRODUCTS.put("gem2", new ProductDetails("gem2", "inapp", "Pile", "99 gems", "$9.99", 9990000, "USD"));
        // Before connect, list replies with an empty string instead of a result map.
        assertEquals("", call(G, "list", Arrays.asList("gem1")));
        JSONObject c = new JSONObject((String) call(G, "connect", null));
        assertEquals(0, c.getInt("code"));
        assertEquals("", c.getString("message"));

        // The unknown sku none is dropped: three are asked for and two come back in request order.
        // priceAmountMicros comes back as a string, so 9990000 arrives as "9990000".
        Map<String, Object> l = (Map<String, Object>) call(G, "list", Arrays.asList("gem1", "gem2", "none"));
        assertEquals(0, l.get("code"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) l.get("list");
        assertEquals(2, items.size());
        assertEquals("gem2", items.get(1).get("sku"));
        assertEquals("$9.99", items.get(1).get("price"));
        assertEquals("9990000", items.get(1).get("priceAmountMicros"));
        assertEquals("USD", items.get(1).get("priceCurrencyCode"));

        // With PAID false, buy replies an empty string and the outcome arrives as a pushed
        // onPurchasesUpdated with USER_CANCELED and an empty list. The query that follows pushes a
        // second update with code 0 and nothing owned.
        assertEquals("", call(G, "buy", buy("gem1")));
        assertTrue(updated(BillingClient.BillingResponseCode.USER_CANCELED, 1).isEmpty());
        call(G, "query", null);
        assertTrue(updated(0, 2).isEmpty());

        // Now the purchase goes through. The third update carries gem1, an order id starting with
        // GPA. and a token, and the next query reports that same token as owned.
        BillingClient.PAID = true;
        call(G, "buy", buy("gem1"));
        Map<String, Object> p = updated(0, 3).get(0);
        assertEquals("gem1", p.get("sku"));
        assertTrue(((String) p.get("orderId")).startsWith("GPA."));
        String token = (String) p.get("token");
        call(G, "query", null);
        assertEquals(token, updated(0, 4).get(0).get("token"));

        // Consuming pushes onConsumeFinished with the token as its whole argument, and afterwards
        // the purchase is no longer owned.
        call(G, "consume", token);
        MethodCall done = dart.received(G).get(dart.received(G).size() - 1);
        assertEquals("onConsumeFinished", done.method);
        assertEquals(token, done.arguments);
        call(G, "query", null);
        assertTrue(updated(0, 5).isEmpty());

        // After destroy, a query pushes nothing, so the count stays at 5. decrypt and aesEncrypt
        // hand their argument back unchanged.
        call(G, "destroy", null);
        call(G, "query", null);
        updated(0, 5);
        assertEquals("x", call(G, "decrypt", "x"));
        assertEquals("y", call(G, "aesEncrypt", "y"));
    }

    @Test
    public void payTypeJuhuaSkipsGoogleAndJuhuaChannelAnswers() {
        // Pay type 2 is set through the main channel. From then on google_billing answers without
        // reaching the store and pushes nothing to Dart, even with a product listed and PAID true.
        assertEquals(true, call("MainPluginChannel", "setPayType", Collections.singletonMap("payType", 2)));
        assertEquals("{\"code\":0}", call(G, "connect", null));
        BillingClient.PRODUCTS.put("gem1", new ProductDetails("gem1", "inapp", "Gems", "", "$1", 1000000, "USD"));
        BillingClient.PAID = true;
        assertEquals("", call(G, "buy", buy("gem1")));
        assertEquals("", call(G, "list", Arrays.asList("gem1")));
        assertTrue(dart.received(G).isEmpty());

        // Each of these juhua_billing methods replies with an empty string, while pay is not
        // implemented.
        for (String m : new String[] {"connect", "query", "buy", "list", "consume", "destroy"}) {
            assertEquals(m, "", call("juhua_billing", m, null));
        }
        assertEquals("a", call("juhua_billing", "aesEncrypt", "a"));
        assertEquals("d", call("juhua_billing", "decrypt", "d"));
        assertTrue(dart.call("juhua_billing", "pay", null).notImplemented);
    }
}
