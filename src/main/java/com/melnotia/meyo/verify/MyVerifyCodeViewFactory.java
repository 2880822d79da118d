/*
 * Creates one captcha view per Flutter platform-view request, giving each view its own
 * MethodChannel named with the view id. Creation arguments arrive as a map decoded by
 * StandardMessageCodec and are unpacked into the view's constructor. The factory registers itself
 * as the handler of each channel it creates.
 */
package com.melnotia.meyo.verify;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class MyVerifyCodeViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {

    private final BinaryMessenger messenger;
    private final View containerView;
    /**
     * Holds the channel of the most recently created view; each create call replaces it.
     */
    MethodChannel methodChannel;

    /**
     * @param messenger The messenger used to communicate with the platform via a {@link
     *                  MethodChannel}.
     * @param containerView      A host view; stored but not used by this factory.
     */
    MyVerifyCodeViewFactory(BinaryMessenger messenger, View containerView) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.containerView = containerView;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Suffixing the view id keeps the channels of simultaneous views apart, so view 4 uses the
        // name ending in _channel_4.
        methodChannel = new MethodChannel(messenger, "FlutterVerifyCode/verify_code_view_channel_" + viewId);
        methodChannel.setMethodCallHandler(this);
        Map<String, Object> params = (Map<String, Object>) args;
        // width may arrive as an int or a double, so it goes through its string form and is
        // rounded up: 300.2 becomes 301. A missing width yields the text null, and parseDouble
        // then throws.
        String width = String.valueOf(params.get("width"));
        // mode must be present and an Integer, or the unboxing cast throws.
        int mode = (int) params.get("mode");
        String title = (String) params.get("title");
        String lang = (String) params.get("lang");
        String host = (String) params.get("host");
        String cdnHost = (String) params.get("cdnHost");
        String captchaHtml = (String) params.get("captchaHtml");
        return new MyVerifyCodeView(
                context,
                (int)Math.ceil(Double.parseDouble(width)),
                mode,
                title,
                lang,
                host,
                cdnHost,
                captchaHtml,
                methodChannel
        );
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    }
}
