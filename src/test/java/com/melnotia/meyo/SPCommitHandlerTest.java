/*
 * Checks that the sp_commit channel writes into the FlutterSharedPreferences file under the
 * flutter. key prefix used by Flutter's shared_preferences plugin. It also checks that bad
 * arguments are rejected with INVALID_ARGS and nothing is written.
 */
package com.melnotia.meyo;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPCommitHandlerTest {
    /**
     * A null key or value is still put into the map, so the key is present with a null value.
     */
    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("value", value);
        return m;
    }

    @Test
    public void commitsWriteFlutterKeysAndReplyTrue() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = a.getFlutterEngine().getDartExecutor();
        SharedPreferences sp = a.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

        // Each typed commit replies true; for example key n with 7 is stored as flutter.n and
        // reads back as the int 7.
        assertEquals(true, dart.call("sp_commit", "commitInt", args("n", 7)).value);
        assertEquals(true, dart.call("sp_commit", "commitBool", args("b", true)).value);
        assertEquals(true, dart.call("sp_commit", "commitString", args("s", "tok")).value);
        assertEquals(7, sp.getInt("flutter.n", 0));
        assertTrue(sp.getBoolean("flutter.b", false));
        assertEquals("tok", sp.getString("flutter.s", null));

        // commitRemove only needs the key; its value is null here.
        assertEquals(true, dart.call("sp_commit", "commitRemove", args("s", null)).value);
        assertFalse(sp.contains("flutter.s"));
    }

    @Test
    public void missingArgumentsReplyInvalidArgs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = a.getFlutterEngine().getDartExecutor();
        SharedPreferences sp = a.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

        String[] methods = {"commitInt", "commitBool", "commitString"};
        Object[] values = {1, true, "v"};
        // Each typed commit is tried twice, once with a null value and once with a null key, and
        // both reply INVALID_ARGS. commitRemove with an empty map does the same, and nothing under
        // flutter.k is written.
        for (int i = 0; i < 3; i++) {
            assertEquals("INVALID_ARGS", dart.call("sp_commit", methods[i], args("k", null)).errorCode);
            assertEquals("INVALID_ARGS", dart.call("sp_commit", methods[i], args(null, values[i])).errorCode);
        }
        assertEquals("INVALID_ARGS", dart.call("sp_commit", "commitRemove", new HashMap<>()).errorCode);
        assertFalse(sp.contains("flutter.k"));
        // A method the handler does not know replies not implemented rather than an error.
        assertTrue(dart.call("sp_commit", "commitLong", args("k", 1)).notImplemented);
    }
}
