/*
 * Adds four plugins to the engine in a fixed order. Each one is in its own try block, so a plugin
 * that throws while it is built or added is logged under its own name and the others are still
 * registered.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins of the Flutter app with the engine. The Flutter tool writes this file from
 * the app's plugin list.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.melnotia.my_common_plugin.MyCommonPlugin());
    } catch (Exception e) {
      // Passing the exception puts its stack trace in the log next to the message.
      Log.e(TAG, "Error registering plugin my_common_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.melnotia.httpdns.httpdns_plugins.HttpdnsPluginsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin httpdns_plugins", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.brilano.flutter.BrilanoSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin brilano_sdk", e);
    }
    try {
      flutterEngine.getPlugins().add(new net.syrodex.quantum_nexus_sdk.SyroDexSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin syrodex_sdk", e);
    }
  }
}
