/*
 * Defines a callback for handlers that can claim a Flutter method call and report whether they
 * consumed it.
 */
package com.brilano.flutter;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface HandleBrilanoMethod {
  /**
   * Handles a method call.
   *
   * @param call The method call object.
   * @param result The result object.
   * @return true if the call was handled, false otherwise.
   */
  boolean handleMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result);
}
