// Stand-in for Flutter's engine (a host program that no registry serves): a native view in Dart's
// widget tree.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
