// Stand-in for Flutter's engine (a host program that no registry serves): the older plugin
// registrar. Nothing in this stand-in hands one out.
package io.flutter.plugin.common;

import android.view.View;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        View view();
    }
}
