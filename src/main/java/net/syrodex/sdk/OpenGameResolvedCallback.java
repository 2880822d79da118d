/*
 * Main-thread step that receives the resolution from OpenGameResolveTask and reads the WebView,
 * activity, api and cache task back through its OpenGameLoadTask.
 */
package net.syrodex.sdk;

import unnamed.EndpointFormatter;

/**
 * Runs on the main thread with the game resolution result. On failure reports the error,
 * otherwise sets the current game and kicks off the WebView load.
 */
class OpenGameResolvedCallback implements Runnable {
    final OpenGameResolveTask resolveTask;
    final SyroDexSDK.GameResolution resolution;

    public OpenGameResolvedCallback(OpenGameResolveTask resolveTask, SyroDexSDK.GameResolution resolution) {
        this.resolveTask = resolveTask;
        this.resolution = resolution;
    }

    @Override
    public void run() {
        // Re-checks the WebView and cancellation because either may have changed while the worker
        // was resolving.
        if (SyroDexSDK.gameWebView == this.resolveTask.load.webView && !this.resolveTask.load.cacheTask.cancelled) {
            // A null game marks failure; the resolution's error is logged and passed to
            // showGameMissingAndClose.
            if (this.resolution.game == null) {
                EndpointFormatter.log("[openGame] resolve failed: " + this.resolution.error);
                SyroDexSDK.showGameMissingAndClose(this.resolveTask.load.activity, this.resolveTask.load.api, this.resolution.error);
                return;
            }
            EndpointFormatter.log("[openGame] resolve ok gameId=" + this.resolveTask.load.gameId + " name=" + this.resolution.game.name + " selectedModel=" + this.resolution.model + " requestedModel=" + this.resolveTask.load.requestedModel);
            // The current game is set before loadGameUrl runs, so the load sees the new resolution
            // and requested model.
            SyroDexSDK.setCurrentGame(this.resolution, this.resolveTask.load.requestedModel);
            SyroDexSDK.loadGameUrl(this.resolveTask.load.webView, this.resolveTask.load.reload, this.resolution, this.resolveTask.load.gameId, this.resolveTask.load.api, this.resolveTask.load.cacheTask);
        }
    }
}
