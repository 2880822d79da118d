/*
 * Holds one lazily created instance whose init registers the banner and native platform view
 * factories with an engine binding. Both factories share that binding's messenger, and the Dart
 * side must request views by these exact type ids.
 */
package com.brilano.flutter;

import com.brilano.flutter.banner.ATBannerViewFactory;
import com.brilano.flutter.nativead.ATNativeViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ATPlatformViewManager {
  public static ATPlatformViewManager instance;

  private ATPlatformViewManager() {}

  /**
   * The method is synchronized, so concurrent first calls still create only one instance.
   */
  public static synchronized ATPlatformViewManager getInstance() {
    if (instance == null) {
      instance = new ATPlatformViewManager();
    }
    return instance;
  }

  public void init(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    flutterPluginBinding
        .getPlatformViewRegistry()
        .registerViewFactory(
            "at_banner_platform_view",
            new ATBannerViewFactory(flutterPluginBinding.getBinaryMessenger()));
    flutterPluginBinding
        .getPlatformViewRegistry()
        .registerViewFactory(
            "at_native_platform_view",
            new ATNativeViewFactory(flutterPluginBinding.getBinaryMessenger()));
  }
}
