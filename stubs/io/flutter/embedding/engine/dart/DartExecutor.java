// Stand-in for Flutter's engine (a host program that no registry serves): the messenger, and in
// place of the Dart app its side of the channels, so that the example and the tests can call
// channel methods, answer the platform's calls and listen to events.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

public class DartExecutor implements BinaryMessenger {
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        MethodCall call = new MethodCall(method, codec.copy(arguments));
        received.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        Reply reply = new Reply();
        if (dart == null) {
            reply.notImplemented();
        } else {
            dart.onMethodCall(call, reply);
        }
        if (callback != null) {
            // Dart's reply reaches the platform later, on the main thread.
            mainHandler.post(() -> reply.deliverTo(callback));
        }
    }

    // ---- The Dart side ----

    /** Calls a platform method as the Dart app does; the reply may come later. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, codec.copy(arguments)), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Dart's handler for the platform's invokeMethod calls on a channel. */
    public void answer(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** The calls that the platform made to Dart on a channel, oldest first. */
    public List<MethodCall> received(String channel) {
        List<MethodCall> calls = received.get(channel);
        return calls == null ? new ArrayList<>() : calls;
    }

    /** Starts listening on an event channel. */
    public Events listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        Events events = new Events();
        handler.onListen(codec.copy(arguments), events);
        return events;
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(codec.copy(arguments));
        }
    }

    /** A reply as the Dart side reads it. */
    public class Reply implements MethodChannel.Result {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public void success(Object result) {
            finish();
            value = codec.copy(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            finish();
            errorCode = code;
            errorMessage = message;
            errorDetails = codec.copy(details);
        }

        @Override
        public void notImplemented() {
            finish();
            notImplemented = true;
        }

        private void finish() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        void deliverTo(MethodChannel.Result callback) {
            if (notImplemented) {
                callback.notImplemented();
            } else if (errorCode != null) {
                callback.error(errorCode, errorMessage, errorDetails);
            } else if (done) {
                callback.success(value);
            }
        }
    }

    /** What an event channel sent to Dart. */
    public class Events implements EventChannel.EventSink {
        public final List<Object> values = new ArrayList<>();
        public final List<String> errors = new ArrayList<>();
        public boolean ended;

        @Override
        public void success(Object event) {
            values.add(codec.copy(event));
        }

        @Override
        public void error(String code, String message, Object details) {
            errors.add(code + ": " + message);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }
}
