/*
 * Runs as a sticky foreground service. Its binder lets the app read today's count, refresh the
 * notification or overwrite the count, while sensor callbacks update the same preferences. Every
 * path reads and writes through todaySteps and save, which key the count to the current yyyyMMdd
 * day. Each change is followed by notifySteps, so the notification shows the stored count.
 * onCreate must load prefs before startForeground, because building the notification already reads
 * today's count.
 */
package com.melnotia.my_common_plugin.stepcounter.lib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melnotia.my_common_plugin.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service that counts today's steps from the step counter sensor and shows them in its
 * notification. The sensor counts since boot, so each reading adds what it moved on since the last
 * one (all of it after a reboot restarted the sensor); the first reading of a day starts the day's
 * count at 0. Day, count and last reading are kept in preferences, so the count survives restarts.
 */
public class TodayStepService extends Service implements SensorEventListener {
    /**
     * Package-private, so other classes in this package can use the same preference file and keys.
     */
    static final String PREFS = "today_step";
    static final String KEY_DAY = "day";
    static final String KEY_STEPS = "steps";
    static final String KEY_SENSOR = "sensor";
    private static final String CHANNEL = "today_step";
    /**
     * startForeground and notifySteps use the same id, so each update replaces the foreground
     * notification instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private SharedPreferences prefs;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return todaySteps();
        }

        @Override
        public void updateNotify() {
            notifySteps();
        }

        @Override
        public void updateTodayStepFormServer(int step) {
            // Keeps the last sensor reading as the baseline, so the next sensor event adds only
            // the steps taken after the server's value. If no reading was saved yet, -1 is kept
            // and nothing is added on that event.
            save(step, prefs.getLong(KEY_SENSOR, -1));
            notifySteps();
        }
    };

    /**
     * The day in local time as eight digits. Comparing these strings is how a new day is noticed.
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The channel has to exist before startForeground posts a notification on it.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.step_channel_name)).build());
        startForeground(NOTIFICATION_ID, notification());
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a step counter the service still runs, and the count changes only through
        // updateTodayStepFormServer.
        Sensor counter = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sm.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service after killing it, and counting resumes from the
        // saved preferences.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long reading = (long) event.values[0];
        long last = prefs.getLong(KEY_SENSOR, -1);
        boolean sameDay = day(System.currentTimeMillis()).equals(prefs.getString(KEY_DAY, null));
        int steps = todaySteps();
        // With last 5000 and reading 5120 on the same day, 120 is added. After a reboot a reading
        // of 30 is below 5000, so 30 is added. On a new day, or with no baseline (-1), nothing is
        // added and steps stays as todaySteps returned it.
        if (sameDay && last >= 0) {
            steps += (int) (reading >= last ? reading - last : reading);
        }
        // Stores the reading as the new baseline even when nothing was added, so the first event
        // of a day sets its starting point.
        save(steps, reading);
        notifySteps();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns 0 when the stored day is not today, so yesterday's count is not shown before the
     * first save of the new day.
     */
    private int todaySteps() {
        return day(System.currentTimeMillis()).equals(prefs.getString(KEY_DAY, null))
                ? prefs.getInt(KEY_STEPS, 0) : 0;
    }

    private void save(int steps, long reading) {
        prefs.edit().putString(KEY_DAY, day(System.currentTimeMillis()))
                .putInt(KEY_STEPS, steps).putLong(KEY_SENSOR, reading).apply();
    }

    /**
     * Ongoing, so the user cannot swipe it away. The text is the bare count.
     */
    private Notification notification() {
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.title_notification_bar))
                .setContentText(String.valueOf(todaySteps()))
                .setOngoing(true)
                .build();
    }

    private void notifySteps() {
        try {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted: the count is still kept.
        }
    }
}
