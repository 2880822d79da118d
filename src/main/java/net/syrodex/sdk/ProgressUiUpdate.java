/*
 * Main-thread runnable that applies one progress value to the loading WebView and to the API.
 */
package net.syrodex.sdk;

/**
 * Posts the blended progress onto the WebView and reports it back to the API consumer.
 * Guards against stale WebViews and cancelled tasks.
 */
class ProgressUiUpdate implements Runnable {
    final ProgressBlendTask blend;
    final float progress;

    public ProgressUiUpdate(ProgressBlendTask blend, float progress) {
        this.blend = blend;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Updates from a replaced WebView or a cancelled task are ignored.
        if (SyroDexSDK.gameWebView == this.blend.task.webView && !this.blend.task.cacheTask.cancelled) {
            SyroDexSDK.updateLoadingProgress(this.blend.task.webView, this.progress);
            SyroDexSDK.reportGameProgress(this.blend.task.api, this.progress);
        }
    }
}
