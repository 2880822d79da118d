/*
 * Tests the step-counting service against a simulated step-counter sensor, read through its binder
 * interface or through the plugin channel. setUp registers the sensor before anything is created,
 * and walk() pushes cumulative readings to every listener. The tests cover start-up with
 * permission, the server count and notification, gating by permission and stored age, the new-day
 * reset, persistence across restarts and a sensor that restarts from 0.
 */
package com.melnotia.my_common_plugin.stepcounter.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melnotia.meyo.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TodayStepServiceTest {
    private static final String CH = "my_common_plugin";
    private Application app;
    private SensorManager sensors;
    private Sensor counter;

    @Before
    public void setUp() {
        // The sensor is added to the shadow SensorManager before any service or activity exists,
        // so their registration finds it.
        app = RuntimeEnvironment.getApplication();
        sensors = app.getSystemService(SensorManager.class);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
    }

    /**
     * Readings are cumulative totals. Only the difference from the previous reading becomes steps.
     */
    private void walk(long reading) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {reading}).build());
    }

    private static int steps(ISportStepInterface s) throws Exception {
        return s.getCurrentTimeSportStep();
    }

    @Test
    public void stepsCountedAndServerCountShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        // The created service's binder is tied to the bind intent, so the activity's bindService
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TodayStepService.class),
                new ComponentName(app, TodayStepService.class), service.onBind(null));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = a.getFlutterEngine().getDartExecutor();
        // Starting the activity both starts and binds the service.
        assertEquals(TodayStepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // 1000 only sets the baseline, and 1030 adds 30.
        walk(1000);
        walk(1030);
        assertEquals(30, dart.call(CH, "getTodayStepCounter", null).value);
        HashMap<String, Object> args = new HashMap<>();
        args.put("step", 500);
        // updateStep replaces the count with 500, which the notification also shows.
        dart.call(CH, "updateStep", args);
        assertEquals(500, dart.call(CH, "getTodayStepCounter", null).value);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("500", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 1042 adds 12 more steps, so the count reaches 512 after updateNotify.
        walk(1042);
        dart.call(CH, "updateNotify", null);
        assertEquals(512, dart.call(CH, "getTodayStepCounter", null).value);
    }

    @Test
    public void nothingStartsWithoutPermissionOrAfterSevenDays() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without BODY_SENSORS, the count is 0 and no service starts, but flutter.healthy_time is
        // still written.
        assertEquals(0, a.getFlutterEngine().getDartExecutor().call(CH, "getTodayStepCounter", null).value);
        assertNull(shadowOf(app).getNextStartedService());
        SharedPreferences sp = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        assertTrue(sp.getLong("flutter.healthy_time", 0) > 0);

        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        // A healthy_time 8 days old (8 × 86,400,000 ms) keeps the service off even with permission
        // granted.
        sp.edit().putLong("flutter.healthy_time", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.getFlutterEngine().getDartExecutor().call(CH, "startAndroidStepService", null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newDayStartsAtZeroAndRestartKeepsCount() throws Exception {
        // Saved state from yesterday, 300 steps at reading 1000, gives 0 today. 1010 sets only a
        // baseline, and 1025 adds 15.
        app.getSharedPreferences(TodayStepService.PREFS, Context.MODE_PRIVATE).edit()
                .putString(TodayStepService.KEY_DAY, TodayStepService.day(System.currentTimeMillis() - 86_400_000L))
                .putInt(TodayStepService.KEY_STEPS, 300).putLong(TodayStepService.KEY_SENSOR, 1000).commit();
        ServiceController<TodayStepService> c = Robolectric.buildService(TodayStepService.class).create();
        ISportStepInterface s = ISportStepInterface.Stub.asInterface(c.get().onBind(null));
        assertEquals(0, steps(s));
        walk(1010);
        assertEquals(0, steps(s));
        walk(1025);
        assertEquals(15, steps(s));

        c.destroy();
        // A new service keeps 15 and the last reading, so 1030 adds 5.
        s = ISportStepInterface.Stub.asInterface(Robolectric.buildService(TodayStepService.class).create().get().onBind(null));
        assertEquals(15, steps(s));
        walk(1030);
        assertEquals(20, steps(s));
        // After a reboot the sensor starts again from 0.
        walk(4);
        assertEquals(24, steps(s));
    }
}
