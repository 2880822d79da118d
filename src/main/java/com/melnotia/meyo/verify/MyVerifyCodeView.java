/*
 * Hosts a captcha SDK web view as a Flutter platform view and relays its events to Dart. The
 * constructor inflates the layout, builds an SmOption from the creation arguments (mode string,
 * language, styling JSON, optional hosts and page address), then initialises the web view with a
 * listener. Each listener callback invokes a method of the same name on the per-view
 * MethodChannel. dispose detaches that channel's handler and then destroys the web view.
 */
package com.melnotia.meyo.verify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.melnotia.meyo.R;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVerifyCodeView implements PlatformView {
    private View mView;
    private static final String TAG = "MyVerifyCodeView";
    private SmCaptchaWebView mCaptchaView;
    /**
     * Per-view channel supplied by the factory. Every listener callback sends on it, and dispose
     * clears its handler.
     */
    private final MethodChannel methodChannel;

    public interface onCaptchaCallback {
        void onSuccess(String rid);
    }

    /**
     * A null or empty lang, host, cdnHost or captchaHtml is replaced by a default or simply not
     * applied. The title is embedded in the style JSON.
     */
    MyVerifyCodeView(final Context context, int width, int mode, String title, String lang, String host, String cdnHost, String captchaHtml, final MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
        mView = LayoutInflater.from(context).inflate(R.layout.my_verify_code_layout, null);
        mCaptchaView = mView.findViewById(R.id.smWebView);

        // The payload sent to Dart differs by event: null for onReady and onClose, the int code
        // for onError, and a map for onSuccess.
        SmCaptchaWebView.ResultListener listener = new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                Log.i(TAG, "onReady");
                methodChannel.invokeMethod("onReady", null);
            }

            @Override
            public void onError(int code) {
                Log.i(TAG, "code:" + code);
                methodChannel.invokeMethod("onError", code);
            }

            @Override
            public void onSuccess(CharSequence rid, boolean fallback) {

                // Dart receives a map holding rid as a string and the SDK's fallback flag under
                // the key pass.
                Map resultMap = new HashMap();
                resultMap.put("rid", rid.toString());
                resultMap.put("pass", fallback);

                methodChannel.invokeMethod("onSuccess", resultMap);
            }

            @Override
            public void onClose() {
                methodChannel.invokeMethod("onClose", null);
            }
        };

        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization("YOUR_ORGANIZATION_ID");
        option.setAppId("default");
        // Codes 2 to 5 select their named mode. Any other value, SLIDE included, falls through to
        // slide, so mode 3 gives icon_select and mode 0 or 9 gives slide.
        if (mode == CaptchaMode.SELECT) {
            option.setMode("select");
        } else if (mode == CaptchaMode.ICON_SELECT) {
            option.setMode("icon_select");
        } else if (mode == CaptchaMode.SEQ_SELECT) {
            option.setMode("seq_select");
        } else if (mode == CaptchaMode.SPATIAL_SELECT) {
            option.setMode("spatial_select");
        } else {
            option.setMode("slide");
        }
        Map<String, Object> extOption = new HashMap<String, Object>();
        // A null or empty lang becomes en.
        extOption.put("lang", TextUtils.isEmpty(lang) ? "en" : lang);

        // This default page address is set before the optional captchaHtml override below, so a
        // non-empty argument replaces it.
        option.setCaptchaHtml("https://castatic.fengkongcloud.com/pr/v1.0.4/index.html");

        try {
            // The styling is built as JSON text. JSONObject.quote escapes the title so that quotes
            // or backslashes in it keep the text valid, and a null title becomes the string null.
            extOption.put(
                    "style",
                    new JSONObject(
                    "{\n" +
                    "  \"customFont\": { \n" +
                    "    \"name\": \"Walsheim\",\n" +
                    "    \"url\": \"http://castatic.fengkongcloud.com/pr/v1.0.4/assets/GT-Walsheim-Pro-Bold.ttf\"\n" +
                    "  },\n" +
                    "  \"fontFamily\": \"Arial\",\n" +
                    "  \"fontWeight\": 600,\n" +
                    "  \"withTitle\": true,\n" +
                    "  \"headerTitle\": " + JSONObject.quote(String.valueOf(title)) + ",\n" +
                    "  \"hideRefreshOnImage\": true,\n" +
                    "  \"slideBar\": {\n" +
                    "    \"color\": \"#141C30\",\n" +
                    "    \"successColor\": \"#FFF\",\n" +
                    "    \"showTipWhenMove\": true,\n" +
                    "    \"process\": {\n" +
                    "      \"border\": \"none\",\n" +
                    "      \"background\": \"#F3F8CE\",\n" +
                    "      \"successBackground\": \"#25BC73\",\n" +
                    "      \"failBackground\": \"#F5E0E2\"\n" +
                    "    },\n" +
                    "    \"button\": {\n" +
                    "      \"boxShadow\": \"none\",\n" +
                    "      \"color\": \"#333\",\n" +
                    "      \"background\": \"#F6FF7E\",\n" +
                    "      \"successBackground\": \"#25BC73\",\n" +
                    "      \"failBackground\": \"#ED816E\"\n" +
                    "    }\n" +
                            "  }\n" +
                    "}"));

        } catch (JSONException e) {
            // If parsing fails, the style key is never added and setup continues without custom
            // styling.
            e.printStackTrace();
        }

        option.setExtOption(extOption);
        // host, cdnHost and captchaHtml are passed on only when non-empty; otherwise their setters
        // are not called.
        if (!TextUtils.isEmpty(host)) {
            option.setHost(host);
        }

        if (!TextUtils.isEmpty(cdnHost)) {
            option.setCdnHost(cdnHost);
        }

        if (!TextUtils.isEmpty(captchaHtml)) {
            option.setCaptchaHtml(captchaHtml);
        }

        // A non-success return is only logged. The view is still returned, and the constructor
        // does not report the failure over the channel.
        int initRet = mCaptchaView.initWithOption(option, listener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != initRet) {
            Log.e(TAG, "init failed:" + initRet);
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void dispose() {
        // The handler is cleared first so that calls arriving on this view's channel are no longer
        // dispatched, and the web view is released afterwards.
        methodChannel.setMethodCallHandler(null);
        mCaptchaView.destroy();
    }
}
