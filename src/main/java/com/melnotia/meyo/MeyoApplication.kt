/*
 * Application class that exposes itself through a static getter, records the start time, installs
 * CrashHandler and counts started activities, so the float window is hidden while any activity of
 * the app is started and shown once the last one stops. The count only moves after onCreate
 * registers the lifecycle callbacks.
 */
package com.melnotia.meyo

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import com.melnotia.meyo.floatWindow.FloatWindowManager
import com.melnotia.my_common_plugin.CrashHandler

class MeyoApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Null until onCreate runs, so getInstance returns null before then.
         */
        private var instance: MeyoApplication? = null

        /**
         * Lets Java call it as MeyoApplication.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): MeyoApplication? = instance
    }

    /** Set when the app starts; "getAppStartTime" reads it once and resets it to 0. */
    private var startTime = 0L

    /** Activities started and not yet stopped; 0 means the app is in the background. */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        startTime = System.currentTimeMillis()
        CrashHandler.getInstance().init(this)
        registerActivityLifecycleCallbacks(this)
    }

    fun getStartTime(): Long = startTime

    fun setStartTime(time: Long) {
        startTime = time
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FloatWindowManager.getInstance().onConfigurationChanged(newConfig)
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment tests the old value: only the step from 0 to 1 hides the window, and 1 to
        // 2 does nothing.
        if (startedActivities++ == 0) {
            FloatWindowManager.getInstance().hide()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement tests the new value. With A started, B started, A stopped and B stopped,
        // only B's stop takes the count from 1 to 0 and shows the window.
        if (--startedActivities == 0) {
            FloatWindowManager.getInstance().show()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
