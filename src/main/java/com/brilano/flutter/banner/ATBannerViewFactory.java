/*
 * Builds a banner platform view for each Dart request, passing the shared messenger, the view id
 * and the decoded creation parameters.
 */
package com.brilano.flutter.banner;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class ATBannerViewFactory extends PlatformViewFactory {

  public final BinaryMessenger messenger;

  public ATBannerViewFactory(BinaryMessenger messenger) {
    // The standard codec decodes the creation arguments sent from Dart into Java maps and values.
    super(StandardMessageCodec.INSTANCE);
    this.messenger = messenger;
  }

  @SuppressWarnings("unchecked")
  @Override
  public PlatformView create(Context context, int id, Object args) {
    // The cast assumes the arguments arrive as a map; null arguments pass through as a null map.
    Map<String, Object> creationParams = (Map<String, Object>) args;
    return new ATAndroidBannerView(context, messenger, id, creationParams);
  }
}
