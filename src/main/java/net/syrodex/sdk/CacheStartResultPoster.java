/*
 * Main-thread runnable that forwards a CacheStartTask's inputs and its result to
 * SyroDexSDK.notifyCacheResult.
 */
package net.syrodex.sdk;

import unnamed.CacheResult;

/**
 * Delivers the cache start result to the listener on the main thread.
 */
class CacheStartResultPoster implements Runnable {
    final CacheStartTask start;
    final CacheResult result;

    public CacheStartResultPoster(CacheStartTask start, CacheResult result) {
        this.start = start;
        this.result = result;
    }

    @Override
    public void run() {
        // The last argument here is the cache key; CacheResultNotifier passes its own slash-joined
        // string in the same position.
        SyroDexSDK.notifyCacheResult(start.remote, start.gameInfo, start.gameId, start.listener, result, start.cacheKey);
    }
}
