/*
 * Registers the captcha view factory under the view type MyVerifyCodeView, either through the
 * legacy Registrar path or when the plugin attaches to a Flutter engine.
 */
package com.melnotia.meyo.verify;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

public class MyVerifyCodeViewPlugin implements FlutterPlugin {

    /**
     * The legacy path passes the registrar's host view, while onAttachedToEngine passes null in
     * its place.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // register the native view:
        registrar.platformViewRegistry().registerViewFactory("MyVerifyCodeView", new MyVerifyCodeViewFactory(registrar.messenger(), registrar.view()));
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("MyVerifyCodeView", new MyVerifyCodeViewFactory(flutterPluginBinding.getBinaryMessenger(), null));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
