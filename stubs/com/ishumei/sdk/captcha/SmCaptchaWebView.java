// Stand-in for the Shumei captcha SDK (captcha service, not served): a plain WebView that checks
// the option, loads the captcha page with its settings as query parameters, reports onReady when
// the page has loaded, and passes on what the page reports through the "smcaptcha" JS bridge.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class SmCaptchaWebView extends WebView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_INVALID_OPTION = 1001;

    public SmCaptchaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);

        void onClose();
    }

    public static class SmOption {
        String organization, appId, mode, captchaHtml, host, cdnHost;
        Map<String, Object> extOption;

        public void setOrganization(String v) { organization = v; }
        public void setAppId(String v) { appId = v; }
        public void setMode(String v) { mode = v; }
        public void setCaptchaHtml(String v) { captchaHtml = v; }
        public void setHost(String v) { host = v; }
        public void setCdnHost(String v) { cdnHost = v; }
        public void setExtOption(Map<String, Object> v) { extOption = v; }
    }

    public int initWithOption(SmOption option, final ResultListener listener) {
        if (option == null || listener == null || TextUtils.isEmpty(option.organization)
                || TextUtils.isEmpty(option.appId) || TextUtils.isEmpty(option.captchaHtml)) {
            return SMCAPTCHA_INVALID_OPTION;
        }
        Uri.Builder url = Uri.parse(option.captchaHtml).buildUpon()
                .appendQueryParameter("organization", option.organization)
                .appendQueryParameter("appId", option.appId)
                .appendQueryParameter("mode", option.mode);
        if (option.host != null) url.appendQueryParameter("host", option.host);
        if (option.cdnHost != null) url.appendQueryParameter("cdnHost", option.cdnHost);
        if (option.extOption != null) {
            for (Map.Entry<String, Object> e : option.extOption.entrySet()) {
                url.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        final Handler main = new Handler(Looper.getMainLooper());
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String u) {
                listener.onReady();
            }

            @Override
            public void onReceivedError(WebView view, int code, String description, String u) {
                listener.onError(code);
            }
        });
        // The page calls these from the JS thread; the listener hears them on the main thread.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onSuccess(final String rid, final boolean pass) {
                main.post(() -> listener.onSuccess(rid, pass));
            }

            @JavascriptInterface
            public void onError(final int code) {
                main.post(() -> listener.onError(code));
            }

            @JavascriptInterface
            public void onClose() {
                main.post(listener::onClose);
            }
        }, "smcaptcha");
        loadUrl(url.build().toString());
        return SMCAPTCHA_SUCCESS;
    }
}
