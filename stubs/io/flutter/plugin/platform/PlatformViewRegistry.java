// Stand-in for Flutter's engine (a host program that no registry serves): the registered view
// factories, and the Dart side's creation of a view by type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextViewId;

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Dart side: creates a view of a registered type, the params passed through the factory's codec. */
    public PlatformView createView(Context context, String viewTypeId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewTypeId);
        }
        Object args = factory.getCreateArgsCodec() == null ? null
                : factory.getCreateArgsCodec().copy(creationParams);
        return factory.create(context, nextViewId++, args);
    }
}
