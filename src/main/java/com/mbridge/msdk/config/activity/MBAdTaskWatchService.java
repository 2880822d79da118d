/*
 * Runs as an unbound started service whose only real work happens when the user removes the app's
 * task: it logs, calls b_2.j() and then stops itself. The static a() and b() helpers start and
 * stop it through the application context returned by c_2.n().d(). They do nothing when that
 * context is null, and they log rather than rethrow any failure.
 */
package com.mbridge.msdk.config.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.mbridge.msdk.advanced.manager.e_2;
import com.mbridge.msdk.foundation.tools.q0_2;

public class MBAdTaskWatchService extends Service {
    public static void a() {
        try {
            Context applicationContext = com.mbridge.msdk.foundation.controller.c_2.n().d();
            if (applicationContext != null) {
                // Any exception from startService, such as a background-start refusal, is caught
                // below, so callers never see it.
                applicationContext.getApplicationContext().startService(new Intent(applicationContext, MBAdTaskWatchService.class));
            }
        } catch (Throwable th) {
            e_2.u(th, new StringBuilder("start: "), "MBAdTaskWatchService");
        }
    }

    public static void b() {
        try {
            Context applicationContext = com.mbridge.msdk.foundation.controller.c_2.n().d();
            if (applicationContext != null) {
                applicationContext.getApplicationContext().stopService(new Intent(applicationContext, MBAdTaskWatchService.class));
            }
        } catch (Throwable th) {
            e_2.u(th, new StringBuilder("stop: "), "MBAdTaskWatchService");
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        q0_2.a("MBAdTaskWatchService", "onTaskRemoved: ad task removed, cancel restore");
        // b_2.j() runs before stopSelf(), so it happens while the service is still alive.
        b_2.j();
        stopSelf();
    }
}
