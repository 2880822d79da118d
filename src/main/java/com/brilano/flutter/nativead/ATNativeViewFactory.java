/*
 * Builds a native ad platform view for each Dart request from the decoded creation parameters.
 */
package com.brilano.flutter.nativead;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class ATNativeViewFactory extends PlatformViewFactory {

  public ATNativeViewFactory(BinaryMessenger messenger) {
    super(StandardMessageCodec.INSTANCE);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PlatformView create(Context context, int id, Object args) {
    return new ATAndroidNativeView(context, id, (Map<String, Object>) args);
  }
}
