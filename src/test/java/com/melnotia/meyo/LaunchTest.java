/*
 * Checks what MainActivity does with a launch intent. It hands the deep link's type and value to
 * Dart both as the initLaunchMessage reply and as a pushed fromLaunchJumpAction call, stores the
 * app-link channel parameter in Flutter's shared preferences, and clears posted notifications. A
 * second start then checks how often the open analytics event is logged and that a flag is saved.
 */
package com.melnotia.meyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startHandsTheLinksToTheAppAndClearsNotifications() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A posted notification, which the launch must clear.
        notifications.notify(1, new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(R.drawable.notification_icon).build());
        // The type and value query parameters become the launch map below. The nested
        // al_applink_data bundle carries the target_url whose channel parameter gets stored.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meyo://launch?type=room&value=42"));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/open?channel=abc");
        intent.putExtra("al_applink_data", appLink);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Counted before the start, because the analytics instance is shared and may already hold
        // events from earlier tests.
        int opens = Collections.frequency(analytics.names, "open");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        Map<String, String> launch = new HashMap<>();
        launch.put("type", "room");
        launch.put("value", "42");
        assertEquals(launch, dart.call("my_common_plugin", "initLaunchMessage", null).value);
        MethodCall jump = dart.received("my_common_plugin").stream()
                .filter(c -> c.method.equals("fromLaunchJumpAction")).findFirst().get();
        assertEquals(launch, jump.arguments);
        SharedPreferences preferences = activity.getSharedPreferences("FlutterSharedPreferences", 0);
        // channel=abc from the target URL lands under flutter.router_channel.
        assertEquals("abc", preferences.getString("flutter.router_channel", null));
        assertEquals(0, shadowOf(notifications).size());

        // "open" is logged once per install, not once per start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Across two starts only one open event is added, and the open flag in preferences reads
        // true.
        assertEquals(opens + 1, Collections.frequency(analytics.names, "open"));
        assertTrue(preferences.getBoolean("open", false));
    }
}
