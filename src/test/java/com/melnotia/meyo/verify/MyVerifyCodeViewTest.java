/*
 * Creates the MyVerifyCodeView platform view through the Flutter engine's registry and checks the
 * captcha web view it builds. The checks cover the URL's mode, language and style query
 * parameters, its host, and the events sent to Dart. Those events go out on the channel
 * FlutterVerifyCode/verify_code_view_channel_0 and come from the WebViewClient callbacks and a
 * JavaScript interface registered as smcaptcha.
 */
package com.melnotia.meyo.verify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.melnotia.meyo.MainActivity;
import com.melnotia.meyo.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVerifyCodeViewTest {
    /**
     * Field initializers run once per test instance, so each test starts with a fresh activity and
     * engine.
     */
    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final FlutterEngine engine = a.getFlutterEngine();

    /**
     * width is an Object so a test can pass either a double or an int. The title contains quotes,
     * so the escaping in the style JSON can be checked.
     */
    private SmCaptchaWebView create(Object width, int mode, String lang, String html) {
        Map<String, Object> p = new HashMap<>();
        p.put("width", width);
        p.put("mode", mode);
        p.put("title", "Say \"hi\"");
        p.put("lang", lang);
        p.put("captchaHtml", html);
        View v = engine.getPlatformViewRegistry().createView(a, "MyVerifyCodeView", p).getView();
        return v.findViewById(R.id.smWebView);
    }

    @Test
    public void viewLoadsCaptchaAndSendsEventsToDart() throws Exception {
        SmCaptchaWebView web = create(300.2, 2, "fr", null);
        Uri url = Uri.parse(web.getUrl());
        assertEquals("select", url.getQueryParameter("mode"));
        assertEquals("fr", url.getQueryParameter("lang"));
        // Mode 2 maps to select, and the title is embedded in the style JSON as headerTitle with
        // its quotes escaped.
        assertTrue(url.getQueryParameter("style").contains("\"headerTitle\":\"Say \\\"hi\\\"\""));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Driving the client and the interface by hand should give onReady, then onError with the
        // code -2, then onSuccess with rid and pass, in that order.
        client.onPageFinished(web, web.getUrl());
        client.onReceivedError(web, -2, "offline", web.getUrl());
        Object page = shadowOf(web).getJavascriptInterface("smcaptcha");
        Method ok = page.getClass().getMethod("onSuccess", String.class, boolean.class);
        ok.setAccessible(true);
        ok.invoke(page, "rid-1", true);
        // Idling delivers anything posted to the main looper before the channel log is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<MethodCall> got = engine.getDartExecutor().received("FlutterVerifyCode/verify_code_view_channel_0");
        assertEquals("onReady", got.get(0).method);
        assertEquals("onError", got.get(1).method);
        assertEquals(-2, got.get(1).arguments);
        assertEquals("onSuccess", got.get(2).method);
        assertEquals("rid-1", got.get(2).argument("rid"));
        assertEquals(true, got.get(2).argument("pass"));
    }

    @Test
    public void modesMapAndDefaultsApply() {
        // Expected mode names by index 0 to 6, where 0, 1 and 6 all give slide.
        String[] want = {"slide", "slide", "select", "icon_select", "seq_select", "spatial_select", "slide"};
        for (int mode = 0; mode < want.length; mode++) {
            // With lang null, en is used. An empty captchaHtml keeps the default host, while the
            // URL given for mode 6 makes that page's host the URL host.
            Uri url = Uri.parse(create(300, mode, null, mode == 6 ? "https://c.example/p.html" : "").getUrl());
            assertEquals(want[mode], url.getQueryParameter("mode"));
            assertEquals("en", url.getQueryParameter("lang"));
            assertEquals(mode == 6 ? "c.example" : "castatic.fengkongcloud.com", url.getHost());
        }
    }
}
