/*
 * Connects the plugin to Flutter's lifecycle. The engine binding is stored on attach and cleared
 * on detach. Each activity attach or reattach records the activity, binds the event manager to
 * this engine's messenger if it is not already bound, and registers the platform views. The views
 * are registered only once per engine attachment.
 */
package com.brilano.flutter;

import androidx.annotation.NonNull;

import com.brilano.flutter.utils.FlutterPluginUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class BrilanoSdkPlugin implements FlutterPlugin, ActivityAware {

  /**
   * The field is null before onAttachedToEngine and after onDetachedFromEngine, so the activity
   * callbacks skip engine work in those windows.
   */
  public FlutterPluginBinding binding;
  /**
   * The flag stops a second activity attach from registering the same view factories again.
   */
  public boolean viewsRegistered;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    this.binding = binding;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Releasing by messenger frees only this engine's event binding, and resetting the flag lets a
    // later engine attachment register the views afresh.
    ATFlutterEventManager.getInstance().releaseForMessenger(binding.getBinaryMessenger());
    this.binding = null;
    viewsRegistered = false;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    FlutterPluginUtil.setActivity(binding.getActivity());
    if (this.binding != null) {
      BinaryMessenger binaryMessenger = this.binding.getBinaryMessenger();
      // The check stops the event manager from being initialised twice for the same messenger
      // across activity reattachments.
      if (!ATFlutterEventManager.getInstance().isBoundTo(binaryMessenger)) {
        ATFlutterEventManager.getInstance().init(binaryMessenger);
      }
    }
    if (this.binding != null && !viewsRegistered) {
      ATPlatformViewManager.getInstance().init(this.binding);
      viewsRegistered = true;
    }
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {}

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // The work mirrors onAttachedToActivity, so a recreated activity is recorded and bindings
    // still get set up if they were missed.
    FlutterPluginUtil.setActivity(binding.getActivity());
    if (this.binding != null) {
      BinaryMessenger binaryMessenger = this.binding.getBinaryMessenger();
      if (!ATFlutterEventManager.getInstance().isBoundTo(binaryMessenger)) {
        ATFlutterEventManager.getInstance().init(binaryMessenger);
      }
    }
    if (this.binding != null && !viewsRegistered) {
      ATPlatformViewManager.getInstance().init(this.binding);
      viewsRegistered = true;
    }
  }

  @Override
  public void onDetachedFromActivity() {}
}
