/*
 * Holds the one channel on which the ad views report their ad events to Dart. It is bound to one
 * engine's messenger at a time; events sent while unbound are dropped.
 */
package com.brilano.flutter;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ATFlutterEventManager {
  public static final String CHANNEL = "brilano_sdk_event";
  private static final ATFlutterEventManager instance = new ATFlutterEventManager();

  private BinaryMessenger messenger;
  private MethodChannel channel;

  private ATFlutterEventManager() {}

  public static ATFlutterEventManager getInstance() {
    return instance;
  }

  public synchronized void init(BinaryMessenger messenger) {
    this.messenger = messenger;
    channel = new MethodChannel(messenger, CHANNEL);
  }

  public synchronized boolean isBoundTo(BinaryMessenger messenger) {
    return channel != null && this.messenger == messenger;
  }

  /** Unbinds only when bound to this messenger, so another engine's binding stays. */
  public synchronized void releaseForMessenger(BinaryMessenger messenger) {
    if (this.messenger == messenger) {
      this.messenger = null;
      channel = null;
    }
  }

  /** Sends an ad event for a view; errorMsg is null for a success. */
  public synchronized void sendCallbackMsgToFlutter(String method, int viewId, String placementId, String errorMsg) {
    if (channel == null) {
      return;
    }
    Map<String, Object> args = new HashMap<>();
    args.put("viewId", viewId);
    args.put("placementID", placementId);
    if (errorMsg != null) {
      args.put("errorMsg", errorMsg);
    }
    channel.invokeMethod(method, args);
  }
}
