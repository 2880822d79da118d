/*
 * Runs GameCacheManager.download on a background thread, writing progress into the shared
 * PendingCache and posting listener callbacks to mainHandler. After the download returns,
 * SyroDexSDK.lock decides whether this task still owns SyroDexSDK.pendingCache. Only the
 * owner clears it and may deliver the result, through CacheResultNotifier.
 */
package net.syrodex.sdk;

import unnamed.CacheResult;
import unnamed.GameCacheManager;
import unnamed.GameInfo;
import unnamed.ProgressCallback;

/**
 * Body of the background thread that downloads a game into the cache, then posts the result
 * back to the main thread if this download is still the pending one and was not cancelled.
 */
class CacheDownloadTask implements Runnable {
    final boolean remote;
    final GameInfo gameInfo;
    final String gameId;
    final SyroDexSDK.PendingCache pending;

    public CacheDownloadTask(boolean remote, GameInfo gameInfo, String gameId, SyroDexSDK.PendingCache pending) {
        this.remote = remote;
        this.gameInfo = gameInfo;
        this.gameId = gameId;
        this.pending = pending;
    }

    @Override
    public void run() {
        final CacheResult result = GameCacheManager.download(remote, gameInfo, gameId, new ProgressCallback() {
            @Override
            public void onProgress(final float progress) {
                // Progress is stored in pending even when no listener is attached.
                CacheDownloadTask.this.pending.progress = progress;
                // The listener is re-read on every update, so one attached to pending mid-download
                // starts getting progress from then on.
                final SyroDexGameCacheListener listener = CacheDownloadTask.this.pending.listener;
                if (listener != null) {
                    SyroDexSDK.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        }, this.pending.cacheTask);
        SyroDexSDK.PendingCache completedPending = this.pending;
        synchronized (SyroDexSDK.lock) {
            // If another download has replaced pendingCache, this result is dropped without
            // notifying anyone.
            if (SyroDexSDK.pendingCache != completedPending) {
                return;
            }
            SyroDexSDK.pendingCache = null;
        }
        // The cancelled check runs after pendingCache is cleared, so a cancelled download still
        // releases its slot.
        if (!completedPending.cacheTask.cancelled) {
            SyroDexGameCacheListener listener = this.pending.listener;
            if (listener != null) {
                SyroDexSDK.mainHandler.post(new CacheResultNotifier(this, listener, result));
            }
        }
    }
}
