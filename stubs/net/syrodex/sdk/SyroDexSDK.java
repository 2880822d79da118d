// Stand-in for the SyroDex game SDK (game platform and its server, not served): keeps what it is
// told, caches games from its game list (games.json) or an unpacked zip into the app's cache, shows
// a cached game's page in a WebView, and answers through the listeners.
package net.syrodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.syrodex.sdk.models.GameSoundListItem;
import net.syrodex.sdk.models.InitScope;
import net.syrodex.sdk.utils.SdkInitResult;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SyroDexSDK {
    private static Context app;
    private static String uid = "", token = "", roomId = "", lang = "", area = "", endpoints;
    private static boolean debug, transparent, onMic;
    private static InitScope scope = InitScope.ALL;
    private static float soundVolume = 1f, musicVolume = 1f;
    private static SyroDexWebViewBridgeListener soundListener;
    private static WebView webView;
    private static SyroDexApi api;
    private static int gameId;
    private static String gameName = "";

    private SyroDexSDK() {
    }

    public static void init(Activity activity, String appId, String appKey, boolean isTest, SyroDexSDKListener listener) {
        app = activity.getApplicationContext();
        if (appId.isEmpty() || appKey.isEmpty()) {
            int code = SdkInitResult.INVALID_PARAMS;
            listener.onInitFailed(code, SdkInitResult.formatMessage(code, null));
        } else {
            listener.onInitComplete();
        }
    }

    public static void setInitScope(InitScope s) { scope = s; }

    public static void setUserInfo(String u, String t, String room, String l, String a) {
        uid = u; token = t; roomId = room; lang = l; area = a;
    }

    public static void setDebug(boolean d) { debug = d; }

    public static void setTransparentBackground(boolean t) { transparent = t; }

    public static void setBootstrapEndpoints(String json) { endpoints = json; }

    public static String getVersion() { return "1.0.0"; }

    public static boolean isUploadErrorLogEnabled(boolean activeGame) { return debug; }

    public static void help() {
        Log.i("SyroDexSDK", "version " + getVersion() + ", scope " + scope + ", debug " + debug + ", uid " + uid + ", room " + roomId);
    }

    /** The games of the list of one kind, empty when the init scope leaves that kind out. */
    private static List<JSONObject> games(Boolean active) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        InputStream in = SyroDexSDK.class.getResourceAsStream("games.json");
        if (in == null) return out;
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray arr = new JSONArray(s.hasNext() ? s.next() : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject g = arr.getJSONObject(i);
                boolean a = g.optBoolean("active");
                if (active == null || a == active && scope != (a ? InitScope.LIVE : InitScope.ACTIVE)) out.add(g);
            }
        }
        return out;
    }

    private static List<QuantumGameInfo> infos(boolean active) throws Exception {
        List<QuantumGameInfo> out = new ArrayList<>();
        for (JSONObject g : games(active)) out.add(new QuantumGameInfo(g.getInt("gameId"), g.getString("name")));
        return out;
    }

    public static List<QuantumGameInfo> getGameList() throws Exception { return infos(false); }

    public static List<QuantumGameInfo> getActiveGameList() throws Exception { return infos(true); }

    public static int getGameID() { return gameId; }

    public static String getGameName() { return gameName; }

    private static File root() {
        if (app == null) throw new IllegalStateException("SyroDexSDK not initialized");
        return new File(app.getCacheDir(), "syrodex");
    }

    private static File dir(boolean active, int id) {
        return new File(root(), (active ? "active/" : "live/") + id);
    }

    public static boolean isGameCached(boolean activeGame, int id, String name) {
        return new File(dir(activeGame, id), "index.html").isFile();
    }

    private static JSONObject find(int id) throws Exception {
        for (JSONObject g : games(null)) if (g.getInt("gameId") == id) return g;
        return null;
    }

    /** Writes the game's page from the list into the cache. */
    private static void fetch(boolean active, int id) throws Exception {
        JSONObject g = find(id);
        if (g == null) throw new IOException("Unknown game " + id);
        File d = dir(active, id);
        d.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(d, "index.html"))) {
            out.write(g.getString("page").getBytes("UTF-8"));
        }
    }

    public static void cacheGame(boolean activeGame, int id, String name, SyroDexGameCacheListener l) {
        try {
            l.onProgress(0f);
            fetch(activeGame, id);
            l.onProgress(1f);
            l.onSuccess();
        } catch (Exception e) {
            l.onFailed(String.valueOf(e.getMessage()));
        }
    }

    public static void cacheGameFromZip(boolean activeGame, int id, String zipPath, String name, SyroDexGameCacheListener l) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            File d = dir(activeGame, id);
            String base = d.getCanonicalPath() + File.separator;
            int n = zip.size(), i = 0;
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                File f = new File(d, e.getName());
                if (!f.getCanonicalPath().startsWith(base)) throw new IOException("Bad entry " + e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(e); OutputStream out = new FileOutputStream(f)) {
                        byte[] b = new byte[8192];
                        for (int r; (r = in.read(b)) > 0; ) out.write(b, 0, r);
                    }
                }
                l.onProgress(++i / (float) n);
            }
            l.onSuccess();
        } catch (Exception e) {
            l.onFailed(String.valueOf(e.getMessage()));
        }
    }

    public static void clearCache() {
        if (app != null) delete(root());
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** Shows the cached game (cached from the list first if needed) in a WebView inside container. */
    public static void openGame(boolean activeGame, Activity activity, int id, String model, SyroDexApi gameApi, ViewGroup container) {
        closeGame();
        app = activity.getApplicationContext();
        File index = new File(dir(activeGame, id), "index.html");
        try {
            if (!index.isFile()) fetch(activeGame, id);
            JSONObject g = find(id);
            gameName = g == null ? "" : g.getString("name");
        } catch (Exception e) {
            Log.w("SyroDexSDK", "open game " + id, e);
            gameApi.closeGame();
            return;
        }
        gameId = id;
        api = gameApi;
        WebView w = new WebView(activity);
        webView = w;
        w.getSettings().setJavaScriptEnabled(true);
        if (transparent) w.setBackgroundColor(Color.TRANSPARENT);
        w.addJavascriptInterface(new Bridge(), "SyroDex");
        w.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView v, int p) {
                if (api != null) api.loadGameProgress(p / 100f);
            }
        });
        w.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                if (api != null) api.onLoadComplete();
            }
        });
        container.addView(w, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        w.loadUrl(Uri.fromFile(index).buildUpon().appendQueryParameter("uid", uid).appendQueryParameter("token", token)
                .appendQueryParameter("roomId", roomId).appendQueryParameter("lang", lang).appendQueryParameter("region", area)
                .appendQueryParameter("model", model).appendQueryParameter("mic", String.valueOf(onMic)).build().toString());
    }

    public static void closeGame() {
        if (webView != null) {
            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        webView = null;
        api = null;
        gameId = 0;
        gameName = "";
    }

    public static void closeRoom() {
        roomId = "";
        closeGame();
    }

    public static void reloadGame() {
        if (webView != null) webView.reload();
    }

    /** Calls window.fn(args...) in the open game's page, when it defines fn. */
    private static void toGame(String fn, Object... args) {
        if (webView == null) return;
        StringBuilder js = new StringBuilder("window." + fn + "&&" + fn + "(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        webView.evaluateJavascript(js.append(')').toString(), null);
    }

    public static void event(String event, JSONObject json) { toGame("onEvent", event, json); }

    public static void sendText(String text) { toGame("onText", text); }

    public static void updateCoin() { toGame("updateCoin"); }

    public static void closeGameAsync(String param) { toGame("onCloseGame", param); }

    public static void joinMicrophone() { onMic = true; toGame("onMicrophone", true); }

    public static void leaveMicrophone() { onMic = false; toGame("onMicrophone", false); }

    public static void notifyMusicPlayComplete(String url) { toGame("onMusicComplete", url); }

    public static void notifySoundEffectPlayComplete(String playId) { toGame("onSoundComplete", playId); }

    public static void initSound(SyroDexWebViewBridgeListener listener) { soundListener = listener; }

    public static void sound(float volume) { soundVolume = volume; toGame("onVolume", musicVolume, soundVolume); }

    public static void music(float volume) { musicVolume = volume; toGame("onVolume", musicVolume, soundVolume); }

    /** Reports the kept music and sound volumes through the open game's callbacks. */
    public static void getSound() {
        if (api != null) api.sound(musicVolume, soundVolume);
    }

    public static void probeBootstrapEndpoints(BootstrapProbeListener listener) {
        if (endpoints == null || endpoints.isEmpty()) {
            listener.onError("No bootstrap endpoints set");
        } else {
            listener.onComplete(endpoints);
        }
    }

    /** What the game page calls, as window.SyroDex. */
    public static final class Bridge {
        @JavascriptInterface
        public void playSound(String url, int count, float volume, String playId) {
            if (soundListener != null) soundListener.onSoundPlay(url, count, volume, playId);
        }

        @JavascriptInterface
        public void stopSound(String playId) {
            if (soundListener != null) soundListener.onSoundStop(playId);
        }

        @JavascriptInterface
        public void soundList(String json) throws Exception {
            if (soundListener != null) soundListener.onSoundList(gameId, GameSoundListItem.toPathStrings(GameSoundListItem.parseRemoteListJson(json)));
        }

        @JavascriptInterface
        public void playMusic(String url, float volume) {
            if (soundListener != null) soundListener.onMusicPlay(url, volume);
        }

        @JavascriptInterface
        public void stopMusic() {
            if (soundListener != null) soundListener.onMusicStop();
        }

        @JavascriptInterface
        public void gameEvent(String event, String param) {
            if (api != null) api.gameEvent(event, param);
        }

        @JavascriptInterface
        public void pay() {
            if (api != null) api.pay();
        }

        @JavascriptInterface
        public void close() {
            if (api != null) api.closeGame();
        }
    }
}
