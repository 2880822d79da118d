/*
 * Worker-thread step of the open-game chain: resolves the game, then posts the resolution to the
 * main thread as an OpenGameResolvedCallback.
 */
package net.syrodex.sdk;

/**
 * Body of the worker thread that resolves a game and posts the result back to the main thread.
 */
class OpenGameResolveTask implements Runnable {
    final OpenGameLoadTask load;

    public OpenGameResolveTask(OpenGameLoadTask load) {
        this.load = load;
    }

    @Override
    public void run() {
        // Reads all inputs from the OpenGameLoadTask, and the resolution is posted without any
        // staleness check, which the callback performs.
        final SyroDexSDK.GameResolution resolution = SyroDexSDK.resolveGameWithReload(this.load.context, this.load.reload, this.load.gameId, this.load.requestedModel);
        SyroDexSDK.mainHandler.post(new OpenGameResolvedCallback(this, resolution));
    }
}
