package com.melnotia.my_common_plugin.stepcounter.lib;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class TodayStepManager {
    /** Starts the step service from the application, so that counting outlives the activity. */
    public static void startTodayStepService(Application application) {
        ContextCompat.startForegroundService(application, new Intent(application, TodayStepService.class));
    }
}
