/*
 * Coordinates up to two concurrent jobs, a PageLoader run on its own thread and a cache download
 * on this thread. A CountDownLatch is sized to the jobs actually started. Both jobs write
 * single-element progress arrays under a shared lock and call ProgressBlendTask to push combined
 * progress to the UI. Once the latch opens, the watchdog is stopped and the final result is posted
 * to the main thread. There the game is loaded on success, while codes other than 0 and 1 are
 * logged, tracked and reported as "networkError".
 */
package net.syrodex.sdk;

import android.content.Context;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

import unnamed.CacheResult;
import unnamed.CacheTask;
import unnamed.CacheWatchdog;
import unnamed.EndpointFormatter;
import unnamed.GameCacheManager;
import unnamed.GameInfo;
import unnamed.ProgressCallback;
import unnamed.Telemetry;

/**
 * Body of the worker thread that downloads the game cache. Reports progress (0..1) to the API
 * and posts a final success/error to the main thread.
 */
class OpenGameCacheTask implements Runnable {
    /**
     * When true, start progress begins at 1 and no PageLoader thread is started.
     */
    final boolean cachedReady;
    /**
     * When true, download progress begins at 1 and no download runs.
     */
    final boolean skipDownload;
    final boolean blendEnabled;
    final CacheWatchdog watchdog;
    final WebView webView;
    final CacheTask cacheTask;
    final SyroDexApi api;
    final Context context;
    final boolean remote;
    final GameInfo gameInfo;
    final String gameKey;
    final String cacheKey;
    final int gameId;
    final String model;

    public OpenGameCacheTask(boolean cachedReady, boolean skipDownload, boolean blendEnabled,
                             CacheWatchdog watchdog, WebView webView, CacheTask cacheTask,
                             SyroDexApi api, Context context, boolean remote,
                             GameInfo gameInfo, String gameKey, String cacheKey, int gameId, String model) {
        this.cachedReady = cachedReady;
        this.skipDownload = skipDownload;
        this.blendEnabled = blendEnabled;
        this.watchdog = watchdog;
        this.webView = webView;
        this.cacheTask = cacheTask;
        this.api = api;
        this.context = context;
        this.remote = remote;
        this.gameInfo = gameInfo;
        this.gameKey = gameKey;
        this.cacheKey = cacheKey;
        this.gameId = gameId;
        this.model = model;
    }

    @Override
    public void run() {
        // Arrays let the callbacks and the other thread write shared values; writes happen under
        // lock.
        final float[] startProgress = {this.cachedReady ? 1.0f : 0.0f};
        final float[] downloadProgress = {this.skipDownload ? 1.0f : 0.0f};
        final Object lock = new Object();
        // One count for the PageLoader thread and one for the download. E.g. blend on, not cached
        // and download needed gives 2, while no blend and skipDownload gives 0, so await returns
        // at once.
        int latchCount = (this.blendEnabled && !this.cachedReady) ? 1 : 0;
        if (!this.skipDownload) {
            latchCount++;
        }
        final CountDownLatch latch = new CountDownLatch(latchCount);
        final Runnable blendUi = new ProgressBlendTask(this, startProgress, downloadProgress);
        if (this.blendEnabled && !this.cachedReady) {
            new Thread(new ProgressWaitTask(this, lock, startProgress, blendUi, latch)).start();
        }
        // The default is code 0 with an empty message, so a skipped download is treated as
        // success.
        final CacheResult[] resultHolder = {new CacheResult(0, "")};
        if (!this.skipDownload) {
            resultHolder[0] = GameCacheManager.download(this.remote, this.gameInfo, this.gameKey, new ProgressCallback() {
                @Override
                public void onProgress(float progress) {
                    synchronized (lock) {
                        downloadProgress[0] = progress;
                    }
                    blendUi.run();
                }
            }, this.cacheTask);
            boolean cacheOk = false;
            synchronized (lock) {
                // Only a code-0 result forces download progress to 1 and pushes one more blended
                // update.
                if (resultHolder[0].code == 0) {
                    cacheOk = true;
                    downloadProgress[0] = 1.0f;
                }
            }
            if (cacheOk) {
                blendUi.run();
            }
            // Counted down whatever the result, so a failed download still releases the latch.
            latch.countDown();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on, posting whatever result is held.
            Thread.currentThread().interrupt();
        }
        CacheWatchdog watchdog = this.watchdog;
        if (watchdog != null) {
            // Marks the watchdog finished under its lock, then removes its pending checkTask from
            // its handler.
            synchronized (watchdog.lock) {
                watchdog.finished = true;
            }
            watchdog.handler.removeCallbacks(watchdog.checkTask);
        }
        final CacheResult result = resultHolder[0];
        SyroDexSDK.mainHandler.post(new Runnable() {
            public void run() {
                // Drops the result if the WebView was replaced or the task cancelled while the
                // jobs ran.
                if (SyroDexSDK.gameWebView == OpenGameCacheTask.this.webView && !OpenGameCacheTask.this.cacheTask.cancelled) {
                    if (result.code == 0) {
                        // The success event is sent only when a download actually ran.
                        if (!OpenGameCacheTask.this.skipDownload) {
                            SyroDexSDK.postCacheSuccessEvent(OpenGameCacheTask.this.api, OpenGameCacheTask.this.gameId, OpenGameCacheTask.this.gameKey, OpenGameCacheTask.this.cacheKey);
                        }
                        SyroDexSDK.loadGameAfterCache(OpenGameCacheTask.this.webView, OpenGameCacheTask.this.api, OpenGameCacheTask.this.cacheKey, OpenGameCacheTask.this.gameId, OpenGameCacheTask.this.model);
                    } else if (result.code != 1) {
                        EndpointFormatter.log("[openGame] cache failed, abort (no gameUrl fallback): ".concat(result.message));
                        Telemetry.track("sdk_open_game_cache_failed", OpenGameCacheTask.this.cacheKey, result.code);
                        SyroDexSDK.tryDispatchLoginError(OpenGameCacheTask.this.api, "networkError");
                    }
                }
            }
        });
    }
}
