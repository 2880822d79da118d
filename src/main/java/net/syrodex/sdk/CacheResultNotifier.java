/*
 * Main-thread runnable that reads the remote flag, game info and id back from a finished
 * CacheDownloadTask. It then hands them, with the listener and result, to
 * SyroDexSDK.notifyCacheResult.
 */
package net.syrodex.sdk;

import unnamed.CacheResult;

/**
 * Delivers a finished cache download's result to the listener on the main thread.
 */
class CacheResultNotifier implements Runnable {
    final CacheDownloadTask task;
    final SyroDexGameCacheListener listener;
    final CacheResult result;

    public CacheResultNotifier(CacheDownloadTask task, SyroDexGameCacheListener listener, CacheResult result) {
        this.task = task;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        // The last argument is the boolean remote flag, gameInfo.path and gameId joined by
        // slashes, e.g. remote=false, path "p", id "42" gives "false/p/42".
        String base = task.remote + "/" + task.gameInfo.path + "/" + task.gameId;
        SyroDexSDK.notifyCacheResult(task.remote, task.gameInfo, task.gameId, listener, result, base);
    }
}
