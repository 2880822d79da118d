package com.melnotia.my_common_plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/** Tells low-end devices apart by the system's low-RAM flag and the device's total memory. */
public class Themis {
    private static final long LOW_TOTAL_MEMORY = 2L * 1024 * 1024 * 1024;

    public static boolean isLowDevice(Activity activity) {
        if (activity == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // A total of 0 means the system told nothing.
        return info.totalMem > 0 && info.totalMem <= LOW_TOTAL_MEMORY;
    }
}
