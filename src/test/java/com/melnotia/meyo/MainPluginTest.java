/*
 * Calls each method of MainPluginChannel from the Dart side and checks both the reply and the
 * Android effect. Robolectric shadows set app-op modes and read back started activities,
 * permission requests and window flags. The pay type is static on MainPlugin, so resetPayType
 * restores the Google type after every test.
 */
package com.melnotia.meyo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPluginTest {
    private static final String CH = "MainPluginChannel";

    @After
    public void resetPayType() {
        MainPlugin.Companion.setPayType(MainPlugin.PAY_TYPE_GOOGLE);
    }

    @Test
    public void channelAnswersAsDartExpects() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = a.getFlutterEngine().getDartExecutor();
        AppOpsManager ops = (AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE);

        // Only MODE_ALLOWED for the overlay app-op counts as permission; errored and ignored both
        // give false.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertEquals(false, dart.call(CH, "haveFloatPermission", null).value);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(false, dart.call(CH, "haveFloatPermission", null).value);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(true, dart.call(CH, "haveFloatPermission", null).value);

        // The reply only has to be done; the effect checked is the overlay-settings intent aimed
        // at this package.
        assertTrue(dart.call(CH, "gotoFloatSetting", null).done);
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());

        // Both permission requests reply with an empty string at once, without waiting for the
        // user. The Bluetooth request includes BLUETOOTH_CONNECT, possibly among others, while the
        // notification request asks for exactly one permission.
        assertEquals("", dart.call(CH, "requestBlueTooth", null).value);
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
        assertEquals("", dart.call(CH, "requestPostNotifications", null).value);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // The first getAppStartTime returns the application's recorded start time and the second
        // returns 0, so the value is handed out only once.
        long start = MeyoApplication.Companion.getInstance().getStartTime();
        assertTrue(start > 0);
        assertEquals(start, ((Number) dart.call(CH, "getAppStartTime", null).value).longValue());
        assertEquals(0L, ((Number) dart.call(CH, "getAppStartTime", null).value).longValue());

        // lockScreen sets FLAG_SECURE on the activity window and unLockScreen clears it.
        dart.call(CH, "lockScreen", null);
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        dart.call(CH, "unLockScreen", null);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // With the default pay type, isJuhua is false.
        assertEquals(false, dart.call(CH, "isJuhua", null).value);
    }

    @Test
    public void setPayTypeNeedsTheKey() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = a.getFlutterEngine().getDartExecutor();
        Map<String, Object> args = new HashMap<>();

        // Without the payType key the call replies false and leaves the type unchanged. With the
        // key present but null it replies true, yet the type still stays Google.
        assertEquals(false, dart.call(CH, "setPayType", args).value);
        assertEquals(MainPlugin.PAY_TYPE_GOOGLE, MainPlugin.Companion.getPayType());
        args.put("payType", null);
        assertEquals(true, dart.call(CH, "setPayType", args).value);
        assertEquals(MainPlugin.PAY_TYPE_GOOGLE, MainPlugin.Companion.getPayType());
    }
}
