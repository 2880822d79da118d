/*
 * First step of the open-game chain, run when the loading page is ready. If the open is still
 * live, it moves the work to workerHandler as an OpenGameResolveTask. Its fields carry every input
 * that the later resolve and load steps read back through their references to this object.
 */
package net.syrodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import unnamed.CacheTask;
import unnamed.EndpointFormatter;

/**
 * Once the loading page is ready, hands the game resolve to the worker thread if the WebView
 * is still current and the task has not been cancelled.
 */
class OpenGameLoadTask implements Runnable {
    final WebView webView;
    final CacheTask cacheTask;
    final int gameId;
    final Context context;
    final boolean reload;
    final String requestedModel;
    final Activity activity;
    final SyroDexApi api;

    public OpenGameLoadTask(WebView view, CacheTask cacheTask, int gameId,
                            Context context, boolean reload, String requestedModel, Activity activity, SyroDexApi api) {
        this.webView = view;
        this.cacheTask = cacheTask;
        this.gameId = gameId;
        this.context = context;
        this.reload = reload;
        this.requestedModel = requestedModel;
        this.activity = activity;
        this.api = api;
    }

    @Override
    public void run() {
        // Identity with gameWebView shows that no newer open has replaced this WebView; otherwise,
        // or once cancelled, nothing further happens.
        if (SyroDexSDK.gameWebView == this.webView && !this.cacheTask.cancelled) {
            EndpointFormatter.log("[openGame] loading ready, resolve gameId=" + this.gameId);
            // Posting to workerHandler keeps the resolve call off the main thread.
            SyroDexSDK.workerHandler.post(new OpenGameResolveTask(this));
        }
    }
}
