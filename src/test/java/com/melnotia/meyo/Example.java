/*
 * Prints rather than asserts: each channel reply goes to standard output, followed by the
 * preference the commit wrote.
 */
package com.melnotia.meyo;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: starts the app and plays the Dart side for a few calls. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        print("getPlatformVersion", dart.call("my_common_plugin", "getPlatformVersion", null));
        print("getAppStartTime", dart.call("MainPluginChannel", "getAppStartTime", null));
        Map<String, Object> args = new HashMap<>();
        args.put("key", "token");
        args.put("value", "abc");
        print("commitString", dart.call("sp_commit", "commitString", args));
        // The value was committed under key token but is read back as flutter.token, with the
        // prefix the sp_commit handler adds. Passing a null reply makes print show only the text.
        print("stored flutter.token = " + activity.getSharedPreferences("FlutterSharedPreferences", 0)
                .getString("flutter.token", null), null);
    }

    private static void print(String what, DartExecutor.Reply reply) {
        // A reply is shown as not implemented, else as an error with its code and message, else as
        // its value, in that order of precedence.
        System.out.println(reply == null ? what : what + " -> " + (reply.notImplemented ? "not implemented"
                : reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage : reply.value));
    }
}
