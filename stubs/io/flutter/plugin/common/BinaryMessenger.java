// Stand-in for Flutter's engine (a host program that no registry serves): the messenger between the
// platform side and the Dart side. Channels register their handlers here; DartExecutor is the one
// implementation and also plays the Dart app.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Platform to Dart: a call made with MethodChannel.invokeMethod. */
    void invokeDart(String channel, String method, Object arguments, MethodChannel.Result callback);
}
