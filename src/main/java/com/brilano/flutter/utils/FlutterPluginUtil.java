/*
 * Keeps the activity the plugin is attached to, for the ad views that need one.
 */
package com.brilano.flutter.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class FlutterPluginUtil {
  private static WeakReference<Activity> activity = new WeakReference<>(null);

  public static void setActivity(Activity current) {
    activity = new WeakReference<>(current);
  }

  public static Activity getActivity() {
    return activity.get();
  }
}
