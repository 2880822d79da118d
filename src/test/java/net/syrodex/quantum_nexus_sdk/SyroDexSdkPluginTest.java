/*
 * Exercises the SyroDex plugin through its "net.syrodex.sdk/methods" channel, its
 * "net.syrodex.sdk/events" stream and the game WebViews made by its platform-view factory. call()
 * sends a map built from key/value pairs. sent() drains the collected events after idling the main
 * looper, and lastJs() reads the script last run in the WebView. The tests cover init, game lists,
 * zip caching, page load, JS events, init scope, bootstrap probing, user info in URLs and sound.
 */
package net.syrodex.quantum_nexus_sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnotia.meyo.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.syrodex.sdk.SyroDexSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyroDexSdkPluginTest {
    private MainActivity a;
    private DartExecutor dart;
    private DartExecutor.Events events;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = a.getFlutterEngine().getDartExecutor();
        // Listening starts before any call, so events from init are captured too.
        events = dart.listen("net.syrodex.sdk/events", null);
    }

    private DartExecutor.Reply call(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        // Arguments are always a map, empty when no pairs are given.
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return dart.call("net.syrodex.sdk/methods", method, args);
    }

    /** The events sent since the last look. */
    private List<Map<?, ?>> sent() {
        // Idling first lets events posted to the main thread arrive. Clearing afterwards makes
        // each call return only new events.
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object v : events.values) out.add((Map<?, ?>) v);
        events.values.clear();
        return out;
    }

    private List<Object> types(List<Map<?, ?>> sent) {
        List<Object> out = new ArrayList<>();
        for (Map<?, ?> m : sent) out.add(m.get("type"));
        return out;
    }

    private WebView openGame(Object params) {
        ViewGroup v = (ViewGroup) a.getFlutterEngine().getPlatformViewRegistry()
                .createView(a, "net.syrodex.sdk/game_view", params).getView();
        // The platform view is a container whose first child is the game WebView.
        return (WebView) v.getChildAt(0);
    }

    private String lastJs(WebView w) {
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    @Test
    public void initCacheOpenAndSendEvents() throws Exception {
        call("init", "appId", "app", "appKey", "key");
        // An empty appKey fails with code 100 after the successful init.
        call("init", "appId", "app", "appKey", "");
        List<Map<?, ?>> e = sent();
        assertEquals(asList("onInitComplete", "onInitFailed"), types(e));
        assertEquals(100, e.get(1).get("code"));
        assertEquals(Map.of("gameId", 1, "name", "Ludo"), ((List<?>) call("getGameList").value).get(0));

        // A zip with index.html and one image gives two progress events ending at 1.0, then
        // completion.
        File zip = new File(a.getCacheDir(), "g.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<html>Cards</html>".getBytes());
            z.putNextEntry(new ZipEntry("img/a.png"));
            z.write(1);
        }
        assertEquals(false, call("isGameCached", "gameId", 7).value);
        call("cacheGameFromZip", "gameId", 7, "zipPath", zip.getPath());
        e = sent();
        assertEquals(asList("onCacheProgress", "onCacheProgress", "onCacheComplete"), types(e));
        assertEquals(1.0, e.get(1).get("progress"));
        assertEquals(true, call("isGameCached", "gameId", 7).value);

        WebView w = openGame(Map.of("gameId", 7));
        String url = shadowOf(w).getLastLoadedUrl();
        // The page is loaded from /live/7/index.html with a query string, and finishing the page
        // sends onLoadComplete.
        assertTrue(url.contains("/live/7/index.html?"));
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        assertTrue(types(sent()).contains("onLoadComplete"));

        // A map and a JSON string both become the same onEvent object literal; a string that is
        // not JSON gives sdk_error.
        call("event", "event", "gift", "param", Map.of("n", 2));
        assertEquals("window.onEvent&&onEvent(\"gift\",{\"n\":2})", lastJs(w));
        call("event", "event", "gift", "param", "{\"n\":3}");
        assertEquals("window.onEvent&&onEvent(\"gift\",{\"n\":3})", lastJs(w));
        assertEquals("sdk_error", call("event", "event", "gift", "param", "oops").errorCode);

        a.getFlutterEngine().getPlugins().detachFromActivity();
        // Once the plugin is detached from the activity, init answers with no_activity.
        assertEquals("no_activity", call("init", "appId", "app", "appKey", "key").errorCode);
    }

    @Test
    public void initScopeMatchesExactlyAndProbeAnswersOnOneEvent() {
        StringBuilder sizes = new StringBuilder();
        // Each scope appends the game-list size and then the active-list size. "live" gives 2 and
        // 0, "active" gives 0 and 1, and the uppercase "LIVE" matches neither and gives 2 and 1.
        for (String scope : new String[] {"live", "active", "LIVE"}) {
            call("setInitScope", "scope", scope);
            sizes.append(((List<?>) call("getGameList").value).size())
                    .append(((List<?>) call("getActiveGameList").value).size()).append(' ');
        }
        assertEquals("20 01 21 ", sizes.toString());

        call("probeBootstrapEndpoints");
        call("setBootstrapEndpoints", "json", "{\"hosts\":[\"a\"]}");
        call("probeBootstrapEndpoints");
        List<Map<?, ?>> e = sent();
        // Without endpoints, the probe reports an error with empty json. Once endpoints are set,
        // it echoes them back with no error key.
        assertEquals(Map.of("type", "onProbeResult", "json", "", "error", "No bootstrap endpoints set"), e.get(0));
        assertEquals(Map.of("type", "onProbeResult", "json", "{\"hosts\":[\"a\"]}"), e.get(1));
    }

    @Test
    public void eventParamsAndArgumentDefaults() {
        call("setUserInfo", "uid", "u1", "region", "EG");
        // A Long gameId still works and reads back as the int 2. The URL carries uid, an empty
        // token, region and model=full.
        WebView w = openGame(Map.of("gameId", 2L));
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url, url.contains("uid=u1&token=&") && url.contains("region=EG&model=full"));
        assertEquals(2, call("getGameID").value);

        // Key 1 becomes the string "1", and the null-valued entry is left out.
        Map<Object, Object> param = new HashMap<>();
        param.put(1, "x");
        param.put("gone", null);
        call("event", "event", "e", "param", param);
        assertEquals("window.onEvent&&onEvent(\"e\",{\"1\":\"x\"})", lastJs(w));
        // A plain number is wrapped as {"value":5}. A missing event name becomes "", an empty
        // param becomes null, and a JSON array gives sdk_error.
        call("event", "event", "e", "param", 5);
        assertEquals("window.onEvent&&onEvent(\"e\",{\"value\":5})", lastJs(w));
        call("event", "param", "");
        assertEquals("window.onEvent&&onEvent(\"\",null)", lastJs(w));
        assertEquals("sdk_error", call("event", "param", "[1]").errorCode);

        call("music", "volume", 0);
        call("sound");
        call("getSound");
        // This is the bridge object exposed to the page as "SyroDex", called here as the page
        // would call it.
        SyroDexSDK.Bridge bridge = (SyroDexSDK.Bridge) shadowOf(w).getJavascriptInterface("SyroDex");
        call("initSound", "enable", false);
        bridge.stopMusic();
        call("initSound");
        bridge.playMusic("m.mp3", 0.5f);
        // Only two events come out of all these calls: the muted sound state at 0.0 and 0.0, and
        // the play request. stopMusic while sound is disabled sends nothing.
        assertEquals(asList(Map.of("type", "sound", "music", 0.0, "sound", 0.0),
                Map.of("type", "onMusicPlay", "url", "m.mp3", "volume", 0.5)), sent());
    }
}
