/*
 * Worker-thread body that checks its inputs, picks the remote or local game list, builds a URL and
 * calls GameCacheManager.fetch. Progress is relayed to the listener through mainHandler. Every
 * outcome, including validation failures, ends in one CacheStartResultPoster posted to the main
 * thread.
 */
package net.syrodex.sdk;

import games.GameList;
import progress.ProgressReporter;
import text.StringFormatter;
import unnamed.CacheResult;
import unnamed.EndpointFormatter;
import unnamed.GameCacheManager;
import unnamed.GameInfo;
import unnamed.GameRegistry;
import unnamed.ProgressCallback;
import unnamed.Telemetry;

/**
 * Body of the worker thread that starts a cache download, then posts the result to the main thread.
 */
class CacheStartTask implements Runnable {
    final boolean remote;
    final GameInfo gameInfo;
    final String gameId;
    final String cacheKey;
    final SyroDexGameCacheListener listener;

    public CacheStartTask(boolean remote, GameInfo gameInfo, String gameId, String cacheKey, SyroDexGameCacheListener listener) {
        this.remote = remote;
        this.gameInfo = gameInfo;
        this.gameId = gameId;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each progress value is posted to mainHandler so the listener runs on the main thread.
        final ProgressCallback progress = new ProgressCallback() {
            @Override
            public void onProgress(final float value) {
                SyroDexSDK.mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onProgress(value);
                    }
                });
            }
        };
        final CacheResult result;
        // Failure code 2 means gameInfo, gameId or cacheKey is null, or cacheKey is empty.
        if (gameInfo != null && gameId != null && cacheKey != null && !cacheKey.isEmpty()) {
            ProgressReporter reporter = new ProgressReporter(progress);
            String baseUrl = EndpointFormatter.baseUrl;
            // Failure code 3 means EndpointFormatter.baseUrl is null or empty.
            if (baseUrl != null && !baseUrl.isEmpty()) {
                GameList gameList;
                // The remote flag chooses GameRegistry's remoteList over its localList, and
                // failure code 4 means the chosen list is null.
                if (remote) {
                    gameList = GameRegistry.getInstance().remoteList;
                } else {
                    gameList = GameRegistry.getInstance().localList;
                }
                if (gameList == null) {
                    result = CacheResult.failure(4);
                } else {
                    String gamePath = EndpointFormatter.buildPath(gameInfo.id, gameId);
                    // StringFormatter.concat receives a builder holding baseUrl, then the list
                    // path, "/", the game path and a trailing "/".
                    String url = StringFormatter.concat(new StringBuilder().append(EndpointFormatter.baseUrl), gameList.path, "/", gamePath, "/");
                    // The start event is tracked before fetch runs, so it is recorded even when
                    // the fetch fails.
                    Telemetry.track("sdk_game_cache_start", cacheKey, 1);
                    result = GameCacheManager.fetch(cacheKey, url, reporter, null, false, cacheKey);
                }
            } else {
                result = CacheResult.failure(3);
            }
        } else {
            result = CacheResult.failure(2);
        }
        // Posted on every branch, so the listener always hears exactly one result.
        SyroDexSDK.mainHandler.post(new CacheStartResultPoster(this, result));
    }
}
