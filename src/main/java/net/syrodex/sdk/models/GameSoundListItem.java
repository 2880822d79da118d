/*
 * Converts sound path lists between plain strings, item objects and remote JSON. Both JSON entry
 * points funnel into parseJsonArray. An object element becomes an item through the first non-empty
 * path-like field. A non-empty scalar element is kept as the path itself. Null or empty input
 * yields Collections.emptyList(), which is immutable, rather than null.
 */
package net.syrodex.sdk.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSoundListItem {

    public String path;

    public static List<GameSoundListItem> fromPathStrings(List<String> paths) {
        // Null entries become "" rather than being dropped, so the output has one item per input
        // index.
        if (paths == null || paths.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<GameSoundListItem> out = new ArrayList<>(paths.size());
        for (String p : paths) {
            GameSoundListItem item = new GameSoundListItem();
            item.path = p != null ? p : "";
            out.add(item);
        }
        return out;
    }

    public static List<String> toPathStrings(List<GameSoundListItem> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<String> out = new ArrayList<>(items.size());
        for (GameSoundListItem item : items) {
            // Both a null item and a null path map to "", so output index i always matches input
            // index i.
            out.add(item == null ? "" : (item.path != null ? item.path : ""));
        }
        return out;
    }

    public static List<GameSoundListItem> parseRemoteListJson(String body) throws JSONException {
        if (body == null || body.isEmpty()) {
            return Collections.emptyList();
        }
        String t = body.trim();
        if (t.startsWith("\uFEFF")) {
            t = t.substring(1).trim();
        }
        if (t.isEmpty()) {
            return Collections.emptyList();
        }
        // Text not starting with '[' or '{' returns an empty list without throwing, but malformed
        // JSON that does start with either throws JSONException.
        if (t.charAt(0) == '[') {
            return parseJsonArray(new JSONArray(t));
        }
        if (t.charAt(0) == '{') {
            JSONObject o = new JSONObject(t);
            // Keys are tried in this order, so an object holding both "data" and "list" arrays
            // uses "list"; if none holds an array the result is empty.
            JSONArray arr = firstNonNullArray(o, "list", "data", "urls", "sounds", "items");
            if (arr != null) {
                return parseJsonArray(arr);
            }
        }
        return Collections.emptyList();
    }

    public static List<GameSoundListItem> parseMixedListArray(JSONArray arr) {
        if (arr == null) {
            return Collections.emptyList();
        }
        return parseJsonArray(arr);
    }

    private static JSONArray firstNonNullArray(JSONObject o, String... keys) {
        for (String k : keys) {
            // optJSONArray gives null both for a missing key and for a non-array value, so
            // {"list":"x","data":[..]} falls through to "data".
            JSONArray a = o.optJSONArray(k);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private static List<GameSoundListItem> parseJsonArray(JSONArray arr) {
        ArrayList<GameSoundListItem> out = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            // Object elements are always added, even with an empty path, while scalar elements are
            // skipped when empty; optString turns a number 5 into path "5" and returns the default
            // for JSON null.
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                out.add(fromJsonObject(obj));
            } else {
                String s = arr.optString(i, "");
                if (!s.isEmpty()) {
                    GameSoundListItem item = new GameSoundListItem();
                    item.path = s;
                    out.add(item);
                }
            }
        }
        return out;
    }

    private static GameSoundListItem fromJsonObject(JSONObject obj) {
        GameSoundListItem item = new GameSoundListItem();
        // The first non-empty value wins, so {"path":"","url":"a.ogg"} gives "a.ogg", and an
        // object with none of these keys gives "".
        item.path = firstNonEmptyString(obj, "path", "url", "src", "file");
        return item;
    }

    private static String firstNonEmptyString(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, "");
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }
}
