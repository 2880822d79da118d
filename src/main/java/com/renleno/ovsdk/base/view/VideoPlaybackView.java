/*
 * Plays one ad video inside a TextureView and reports its progress and failures. bind stores the
 * ad material, resets per-play statistics, picks a preloaded local path or the network URL, builds
 * a VideoPlayer with its listeners and calls openSource, which wraps the URL in an HTTP or local
 * ProgressiveSource. play, pause, stop, replay and setMute then drive that player and push status
 * codes to the VideoEventTracker under volumeLock. release tears the player down, waits briefly
 * for its playback thread, resets any local cache entry and hands the final position and length to
 * a ViewEventTask on the TaskExecutor; buildStats and reportOpenFailure read the HTTP, range and
 * state fields that resetState clears before each play.
 */
package com.renleno.ovsdk.base.view;

import ad.AdInfo;

import analytics.PeriodInfo;
import analytics.PlaybackAnalytics;

import cache.CacheEntry;
import cache.VideoCacheManager;

import callback.SourceCallback;

import device.NetworkInfo;

import error.AdError;

import event.ViewEventTask;

import executor.TaskExecutor;

import file.LocalSourceFactory;

import http.HttpSourceFactory;

import media.MediaExtractors;
import media.MediaTexts;

import model.AdMaterial;
import model.VideoAsset;

import platform.DeviceInfo;

import player.PlaybackInfo;
import player.PlayerImpl;
import player.PlayerInternal;
import player.PlayerLoadControl;
import player.PlayerModules;
import player.VideoPlayer;

import preload.PreloadManager;

import render.RenderersProvider;

import report.PlayRecordCallback;

import source.ProgressiveSource;

import state.PlayStates;

import stats.PlayRecord;
import stats.PlayStats;
import stats.PlayerEventCallback;
import stats.VideoStateCallback;

import task.ViewTask;

import track.PlayerTrackSelector;

import tracking.VideoEventTracker;

import widget.BaseMediaView;
import widget.MediaViewListener;
import widget.ViewClickListener;
import widget.ViewHandler;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * play, pause, stop and replay only reach the player while mediaPlayer is set, so bind must run
 * first; after release the player is gone and a new bind has to build another one.
 */
public class VideoPlaybackView extends BaseMediaView {

    public static final int DEFAULT_STATUS_CODE = 0;

    /**
     * These three milestone flags are not set in this class but survive configuration changes
     * through onSaveInstanceState and onRestoreInstanceState.
     */
    public boolean hasReached25Percent;
    public boolean hasReached50Percent;
    public boolean hasReached75Percent;

    /**
     * Local path returned by PreloadManager for the ad URL; while empty, getValidVideoPath falls
     * back to originalUrl.
     */
    public String resolvedUrl = "";
    /**
     * URL from the ad material; openSource retries with it once if opening another URL throws.
     */
    public String originalUrl = "";

    public int savedPosition = -1; // -1 = from beginning
    public boolean muted;
    public boolean isVideoStarted = false;
    public boolean prepared;
    /**
     * Width over height of the video; adjustLayout does nothing until it is positive.
     */
    public double aspectRatio;
    public TextureView videoSurfaceView;
    public VideoPlayer mediaPlayer;
    public ProgressiveSource mediaSource;
    public boolean hasErrorReported = false;
    public boolean isAutoPlay = false;
    public int videoHeight = 0;
    public int videoWidth = 0;
    /**
     * Set by openSource when the URL being opened equals resolvedUrl.
     */
    public boolean isSameUrl = false;

    public int bufferStartPosition;
    /**
     * Together with resumeSeekPosition, holds a pending resume point computed by
     * updateResumeState; cleared once the listener has been told about it.
     */
    public boolean needResumeAfterSeek;
    public int resumeSeekPosition;
    public int resumeCheckCount;

    public View loadingView;

    public PlayerEventCallback playerEventListener;
    public VideoStateCallback playerStateListener;

    public volatile boolean released;
    /**
     * Incremented by resetState and release, so work started for an earlier play can compare
     * against it.
     */
    public int playGeneration;

    /**
     * These three source fields are cleared by resetState and copied into each PlayStats by
     * buildStats.
     */
    public Long sourceDurationCache;
    public Long sourceSizeCache;
    public String sourceKey;

    public int videoLengthCache;
    public int playbackPositionCache;

    public PlayRecord statsRecord;

    public VideoEventTracker eventDispatcher;

    /**
     * Starts at 9 and goes back to 9 in resetState; buildStats turns it into a name through
     * PlayStates.nameOf.
     */
    public int stateCode = 9;

    public String statsErrorMessage = "";

    /**
     * Volatile because it is written from HTTP callbacks; cleared to null before each HTTP open
     * and copied into stats and the play record.
     */
    public volatile Integer httpStatusCode;

    /**
     * Zero means no range result; buildStats maps 1 to 6 to range-state names and
     * reportOpenFailure names the same value through MediaTexts.
     */
    public volatile int httpErrorType;

    public boolean hasSourceError;
    public boolean hasRequested;

    public Thread progressThread;
    /**
     * Each progress thread gets a ticket from this counter; stopProgressThread bumps it so the
     * ticket held by a running task no longer matches.
     */
    public volatile int progressGeneration;
    public long lastProgressTime = 0;
    /**
     * Held while setVolume and dispatchStatus read eventDispatcher and while replay clears it;
     * bind assigns it without the lock.
     */
    public final Object volumeLock = new Object();
    /**
     * Chooses the stats source type and whether release resets the cache entry; openSource sets it
     * from the URL scheme.
     */
    public boolean isNetworkSource = true;
    /**
     * Built on the main looper; release clears all of its pending callbacks and messages.
     */
    public final ViewHandler mainHandler;

    /**
     * Turns null into an empty string instead of the text "null", e.g. for a missing HTTP status.
     */
    public static String toStringSafe(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public VideoPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Android also saves a view's state only when it has an id, so onSaveInstanceState below
        // depends on that too.
        setSaveEnabled(true);
        mainHandler = new ViewHandler(this, Looper.getMainLooper(), 10);
        setBackgroundColor(Color.BLACK);
    }

    // =========================================================================
    // Statistics
    // =========================================================================

    public static PlayStats buildStats(VideoPlaybackView view) {
        // Snapshot of the view for statistics; the player is read only when one exists, and each
        // player read sits in a try so a failing player leaves those fields at their defaults.
        PlayStats stats = new PlayStats();
        stats.url = view.originalUrl;
        stats.width = view.videoWidth;
        stats.height = view.videoHeight;
        stats.position = view.getCurrentPositionSafely();
        // An empty message is reported as null rather than "".
        stats.errorMessage = TextUtils.isEmpty(view.statsErrorMessage) ? null : view.statsErrorMessage;
        stats.state = PlayStates.nameOf(view.stateCode);
        stats.sourceType = view.isNetworkSource ? "NETWORK" : "LOCAL";
        stats.networkType = NetworkInfo.getNetworkType(view.getContext());
        stats.sourceDuration = view.sourceDurationCache;
        stats.sourceSize = view.sourceSizeCache;
        stats.sourceKey = view.sourceKey;
        stats.httpStatus = view.httpStatusCode;
        String rangeState;
        // Zero leaves the range state null; otherwise the code is mapped to a name, e.g. 3 becomes
        // "IGNORED_200".
        if (view.httpErrorType == 0) {
            rangeState = null;
        } else {
            switch (view.httpErrorType) {
                case 1:
                    rangeState = "NOT_REQUESTED";
                    break;
                case 2:
                    rangeState = "PARTIAL_206";
                    break;
                case 3:
                    rangeState = "IGNORED_200";
                    break;
                case 4:
                    rangeState = "INVALID_CONTENT_RANGE";
                    break;
                case 5:
                    rangeState = "RANGE_416";
                    break;
                case 6:
                    rangeState = "REQUEST_FAILED";
                    break;
                default:
                    throw null;
            }
        }
        stats.rangeState = rangeState;
        if (view.mediaPlayer != null) {
            try {
                stats.bufferedPosition = view.mediaPlayer.impl.getBufferedPosition();
                stats.playbackState = view.mediaPlayer.impl.playbackInfo.playbackState;
                long duration = 0L;
                // Duration is read in its own try so a failure there still keeps the buffered
                // position and playback state already copied.
                try {
                    duration = view.mediaPlayer.impl.getDuration();
                } catch (Throwable t) {
                }
                // A negative duration is reported as null instead of a number.
                stats.duration = duration >= 0L ? Long.valueOf(duration) : null;
            } catch (Throwable t) {
            }
        }
        return stats;
    }

    public static void updateResumeState(VideoPlaybackView view, long duration) {
        // Only local sources take part; a network source leaves the resume fields untouched.
        if (view.isNetworkSource) return;
        // Only widths from 1 to 99 enter this branch, and the height is then used as a percent of
        // the duration; any other width clears the pending resume.
        if (view.videoWidth > 0 && view.videoWidth < 100) {
            // A height above the width is replaced by half the width, e.g. width 40 and height 90
            // become height 20.
            if (view.videoHeight > view.videoWidth) {
                view.videoHeight = (int) (view.videoWidth / 2);
            }
            if (view.videoHeight == 0) {
                view.resumeSeekPosition = 0;
                view.needResumeAfterSeek = true;
            } else if (duration > 0) {
                // Worked example: height 30 and duration 60000 give 18000, and subtracting 2000
                // sets the resume point to 16000. With a nonzero height and duration zero or less,
                // neither field changes here.
                float value1 = view.videoHeight * 1.0f / 100.0f * duration;
                view.resumeSeekPosition = Math.round(value1) - 2000;
                view.needResumeAfterSeek = true;
            }
            // A point at or below zero, such as height 2 with duration 60000 giving 1200 minus
            // 2000 = -800, counts as reached at once, so the listener is told now and the flag
            // cleared; with no listener the flag stays set.
            if (view.resumeSeekPosition <= 0 && view.needResumeAfterSeek) {
                MediaViewListener listener = view.listener;
                if (listener != null) {
                    view.needResumeAfterSeek = false;
                    listener.onResumePointReached();
                }
            }
        } else {
            view.needResumeAfterSeek = false;
        }
    }

    // =========================================================================
    // Internal Methods
    // =========================================================================

    private long getCurrentPositionSafely() {
        // Falls back to the last saved position, clamped so the -1 start marker reads as 0.
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.impl.getCurrentPosition();
            } catch (Throwable t) {
                return Math.max(savedPosition, 0);
            }
        }
        return Math.max(savedPosition, 0);
    }

    public final void adjustLayout() {
        // Runs only for view type 2 and after the texture view exists.
        if (getViewType() != 2 || videoSurfaceView == null) return;
        if (aspectRatio <= 0) return;

        // Space inside the padding; a view not yet measured has zero here and is skipped.
        int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int containerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (containerWidth <= 0 || containerHeight <= 0) return;

        // Fits the video inside the box keeping its ratio: a 1080 by 600 box with ratio 16/9 gives
        // width min(1080, 1067) = 1067 and height min(600, 608) = 600.
        int targetWidth = Math.min(containerWidth, (int) Math.round(containerHeight * aspectRatio));
        int targetHeight = Math.min(containerHeight, (int) Math.round(containerWidth / aspectRatio));

        // Ensure at least 1 pixel to avoid invisible view
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                videoSurfaceView.getLayoutParams();
        // Layout params are set only when the size changes, avoiding a new layout pass on every
        // size event.
        if (params.width != targetWidth || params.height != targetHeight) {
            params.width = targetWidth;
            params.height = targetHeight;
            videoSurfaceView.setLayoutParams(params);
        }
    }

    public final boolean openSource(String url, boolean useBackup) {
        try {
            // An empty URL fails without an error callback; this also covers a fallback to an
            // empty originalUrl.
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // The player must already have been built by bind.
            if (mediaPlayer == null) {
                notifyError(new AdError("40002", "Player show fail with some internal error"));
                return false;
            }

            isSameUrl = TextUtils.equals(url, resolvedUrl);
            Uri uri = Uri.parse(url);

            // The prefix test ignores case and also matches https; any other URL, such as a file
            // path, goes through the local factory.
            if (url.toLowerCase().startsWith("http")) {
                // HTTP status and range type are cleared so results from an earlier attempt are
                // not reported for this one.
                httpStatusCode = null;
                httpErrorType = 0;
                SourceCallback listener =
                        new SourceCallback(this, 20);
                HttpSourceFactory httpFactory =
                        new HttpSourceFactory(listener);
                MediaExtractors extractorsFactory = new MediaExtractors(19);
                mediaSource = new ProgressiveSource(uri, httpFactory, extractorsFactory);
                isNetworkSource = true;
            } else {
                LocalSourceFactory fileFactory = new LocalSourceFactory(getContext());
                MediaExtractors extractorsFactory = new MediaExtractors(19);
                mediaSource = new ProgressiveSource(uri, fileFactory, extractorsFactory);
                isNetworkSource = false;
            }

            // The surface is attached, then the new source is prepared; nothing here starts
            // playback, so bind leaves the player paused.
            mediaPlayer.setVideoTextureView(videoSurfaceView);
            mediaPlayer.prepare(mediaSource);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Fall back to the original URL once
            if (!TextUtils.equals(url, originalUrl) && !useBackup) {
                e.getMessage();
                return openSource(originalUrl, true);
            } else {
                reportOpenFailure("open_failed", toStringSafe(e.getMessage()));
                String errorCode = getErrorCode();
                notifyError(new AdError(errorCode, e.getMessage()));
                return false;
            }
        }
    }

    private String getValidVideoPath() {
        // Prefers the preloaded local path over the network URL.
        if (!TextUtils.isEmpty(resolvedUrl)) return resolvedUrl;
        return originalUrl;
    }

    public final void setVolume(boolean mute) {
        // Changes only the tracker's recorded volume; the player's own volume is set by setMute,
        // bind and restore. A null tracker, e.g. after replay, makes this a no-op.
        synchronized (volumeLock) {
            VideoEventTracker tracker = eventDispatcher;
            if (tracker != null) {
                if (mute) {
                    tracker.volume = 0.0F;
                } else {
                    tracker.volume = 1.0F;
                }
            }
        }
    }

    public final void dispatchStatus(int status) {
        // Status codes go to the tracker with no payload; nothing is sent once replay has cleared
        // eventDispatcher.
        synchronized (volumeLock) {
            VideoEventTracker tracker = eventDispatcher;
            if (tracker != null) {
                tracker.track(null, status);
            }
        }
    }

    @Override
    public final void release(int releaseReason) {
        // Position and length are read before teardown, since the player is nulled below and
        // getVideoLength would then return only videoLengthCache.
        long currentTime = getCurrentPosition();
        long totalTime = getVideoLength();
        stopProgressThread();
        released = true;
        playGeneration++;
        // The listener is dropped first, so nothing in the rest of release calls back into the
        // host.
        listener = null;
        // Status 211 is sent only when playback did not finish.
        if (!isCompleted) {
            dispatchStatus(211);
        }
        if (mediaPlayer != null) {
            PlayerImpl impl = mediaPlayer.impl;
            // Stop the player if it is currently playing
            if (impl.playbackInfo.playbackState == 3 && impl.playWhenReady) {
                PlaybackInfo info = impl.resetPlaybackInfo(1, false, false);
                impl.pendingAcks++;
                ((Handler) impl.internalPlayer.handlerWrapper.handler).obtainMessage(6, 0, 0).sendToTarget();
                impl.updatePlaybackInfo(info, false, 1, false, false);
                ProgressiveSource source = mediaPlayer.mediaSource;
                if (source != null) {
                    source.removeEventListener(mediaPlayer.analytics);
                    mediaPlayer.mediaSource = null;
                    PlaybackAnalytics analytics = mediaPlayer.analytics;
                    // Iterating a copy keeps the loop independent of any change onPeriodReleased
                    // makes to the tracker's list.
                    ArrayList list = new ArrayList<>((ArrayList) analytics.periodTracker.periods);
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object item = list.get(index);
                        index++;
                        PeriodInfo period = (PeriodInfo) item;
                        analytics.onPeriodReleased(period.periodId);
                    }
                }
            }
            // The listeners added in bind are removed so the released player no longer calls into
            // this view.
            if (playerEventListener != null) {
                mediaPlayer.impl.listeners.remove(playerEventListener);
            }
            if (playerStateListener != null) {
                mediaPlayer.listeners.remove(playerStateListener);
            }
            VideoPlayer player = mediaPlayer;
            PlayerImpl playerImpl = player.impl;
            Integer.toHexString(System.identityHashCode(playerImpl));
            int sdkVersion = DeviceInfo.sdkVersion;
            synchronized (PlayerModules.class) {
                int registeredCount = PlayerModules.registeredCount;
            }
            PlayerInternal internal = playerImpl.internalPlayer;
            // Ask the playback thread to release and wait up to 500 ms for it
            synchronized (internal) {
                if (!internal.released && internal.internalThread.isAlive()) {
                    ((Handler) internal.handlerWrapper.handler).sendEmptyMessage(7);
                    long deadline = SystemClock.elapsedRealtime() + 500L;
                    boolean interrupted = false;
                    for (long remaining = 500L; !internal.released && remaining > 0L;
                            remaining = deadline - SystemClock.elapsedRealtime()) {
                        try {
                            internal.wait(remaining);
                        } catch (InterruptedException e) {
                            // An interrupt does not end the wait early; the flag is restored
                            // afterwards so callers still see it.
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // Pending player events are dropped so none arrive after the view lets go of the
            // player.
            playerImpl.eventHandler.removeCallbacksAndMessages(null);
            TextureView textureView = player.textureView;
            if (textureView != null) {
                // The texture listener is removed only if it is still the player's own, leaving
                // any listener installed elsewhere in place.
                if (textureView.getSurfaceTextureListener() == player.surfaceTextureListener) {
                    player.textureView.setSurfaceTextureListener(null);
                }
                player.textureView = null;
            }
            Surface surface = player.surface;
            if (surface != null) {
                // The surface is released only when the player owns it; either way the reference
                // is dropped.
                if (player.ownsSurface) {
                    surface.release();
                }
                player.surface = null;
            }
            ProgressiveSource source = player.mediaSource;
            if (source != null) {
                source.removeEventListener(player.analytics);
            }
            mediaPlayer = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        hasErrorReported = false;
        // For local playback the cache entry for the original URL is marked inactive and not
        // reading, and rewound to 0.
        if (!isNetworkSource) {
            VideoCacheManager cacheManager = VideoCacheManager.getInstance();
            String url = originalUrl;
            if (!TextUtils.isEmpty(url)) {
                CacheEntry data = (CacheEntry) ((ConcurrentHashMap) cacheManager.entries).get(url);
                if (data != null) {
                    data.active = false;
                    data.reading = false;
                    data.position = 0;
                }
            }
        }
        // The position and length captured at the start are passed to a ViewEventTask run through
        // the TaskExecutor with no delay.
        TaskExecutor.getInstance().execute(new ViewEventTask(this, releaseReason, currentTime, totalTime, 2), 0L, 8);
    }

    // =========================================================================
    // Error Handling
    // =========================================================================

    public final void reportOpenFailure(String errorType, String errorMessage) {
        PlayRecord record = statsRecord;
        // Remembers whether the record was still unsent before this call.
        boolean wasPending = record != null && !record.reported;

        if (record != null) {
            Integer finalHttpCode = httpStatusCode;
            String finalErrorType = MediaTexts.rangeStateName(httpErrorType);
            String finalNetType = MediaTexts.networkTypeName(NetworkInfo.getNetworkType(getContext()));
            long finalDuration = getVideoLength();

            // Through this method a record is sent at most once: only while active and unreported,
            // and reported is set before send. Fields are overwritten only with known values, so a
            // null HTTP code or empty range name keeps the earlier one.
            if (record.active && !record.reported) {
                if (finalHttpCode != null) record.httpStatus = finalHttpCode;
                if (!finalErrorType.isEmpty()) record.rangeState = finalErrorType;
                if (!finalNetType.isEmpty()) record.networkType = finalNetType;
                if (finalDuration >= 0) record.duration = finalDuration;
                record.reported = true;
                record.send(record.buildEvent("2", null, null, errorMessage));
            }

            if (wasPending && record.reported && !record.firstFrameRendered) {
                String sv = toStringSafe(httpStatusCode);
                String hs = MediaTexts.rangeStateName(httpErrorType);
            }
        }
    }

    public final String getErrorCode() {
        boolean hasError = hasErrorReported;
        boolean hasSourceErr = hasSourceError;
        boolean hasStatsComplete = statsRecord != null && statsRecord.firstFrameRendered;
        // With a source error, "40002" is returned only after the first frame was rendered;
        // without one, only when an error was already reported; every other case gives "50001".
        boolean shouldReport = hasSourceErr ? hasStatsComplete : hasError;

        return shouldReport ? "40002" : "50001";
    }

    // =========================================================================
    public final void resetState() {
        // Clears what one play leaves behind and starts a new PlayRecord; bind and replay call
        // this before opening a source.
        hasErrorReported = false;
        released = false;
        playGeneration++;
        stateCode = 9;
        statsErrorMessage = "";
        sourceDurationCache = null;
        sourceSizeCache = null;
        sourceKey = null;
        hasSourceError = false;
        hasRequested = false;

        String advertiserId = adInfo == null ? "" : adInfo.adId;
        long startTime = System.currentTimeMillis();
        String failureTag = advertiserId != null ? advertiserId : "";
        // The play id joins the ad id and wall-clock millis, e.g. ad id a1 at 1234 ms gives
        // "play_a1_1234"; missing ad info or id leaves the middle empty.
        String playId = new StringBuilder().append("play_").append(failureTag).append("_").append(startTime).toString();
        // The record's start uses elapsedRealtime, which does not jump when the wall clock is
        // changed.
        long playDuration = SystemClock.elapsedRealtime();

        PlayRecordCallback listener = new PlayRecordCallback(this);
        statsRecord = new PlayRecord(playId, playDuration, listener);

        httpStatusCode = null;
        httpErrorType = 0;
    }

    public final void startProgressThread() {
        // A call while a thread is recorded does nothing, so play can be called repeatedly without
        // starting extra threads.
        if (progressThread != null) return;
        lastProgressTime = 0;
        // The task gets the new ticket so it can tell when stopProgressThread has moved the
        // counter on.
        int ticket = ++progressGeneration;
        progressThread = new Thread(new ViewTask(this, ticket, 15));
        progressThread.setName("agt_type_player_progress");
        progressThread.start();
    }

    public final void stopProgressThread() {
        // The thread is not interrupted or joined; only the counter and the reference change, so a
        // later start creates a fresh thread with a newer ticket.
        progressGeneration++;
        progressThread = null;
        lastProgressTime = 0;
    }

    // =========================================================================
    // Overrides
    // =========================================================================

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustLayout();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With retainOnDetach set the player survives detaching; otherwise release runs with
        // reason 5.
        if (!retainOnDetach) {
            release(5);
        }
    }

    // =========================================================================
    // Plugin Methods
    // =========================================================================
    @Override
    public final void bind(AdMaterial op, AdInfo info, boolean isMute, List list, VideoEventTracker eventBus) {
        this.adMaterial = op;
        this.adInfo = info;
        // The tracker is stored before setVolume so its volume starts from the mute setting.
        this.eventDispatcher = eventBus;

        setVolume(isMute);
        this.muted = isMute;
        VideoAsset asset = op.videoAsset;
        videoWidth = asset.width;
        videoHeight = asset.height;

        String sourceUrl = op.videoUrl;
        // resetState leaves the URLs alone; originalUrl is replaced right after it.
        resetState();

        originalUrl = sourceUrl;

        // A preloaded path is looked up only when the asset reports a positive width; otherwise
        // resolvedUrl keeps its previous value.
        if (videoWidth > 0) {
            PreloadManager.getInstance();
            resolvedUrl = PreloadManager.getCachedPath(4, sourceUrl);
        }

        // Fails only when neither a local path nor a network URL exists.
        if (TextUtils.isEmpty(resolvedUrl) && TextUtils.isEmpty(originalUrl)) {
            notifyError(new AdError("40002", "Video file and net url is empty!"));
            return;
        }

        prepared = true;
        // The texture view is created once and centred; removeAllViews first clears any earlier
        // children.
        if (videoSurfaceView == null) {
            videoSurfaceView = new TextureView(getContext());
            videoSurfaceView.setKeepScreenOn(true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            removeAllViews();
            addView(videoSurfaceView, params);
        }

        // The player is built only once; a later bind while a player exists does not open the new
        // URL.
        if (mediaPlayer == null) {
            RenderersProvider renderersFactory = new RenderersProvider(getContext(), 5);

            PlayerTrackSelector defaultTrackSelector = new PlayerTrackSelector();

            PlayerLoadControl loadControl = new PlayerLoadControl();

            mediaPlayer = new VideoPlayer(renderersFactory, defaultTrackSelector, loadControl);

            playerEventListener = new PlayerEventCallback(this);
            // Listeners are attached before the source is opened so its first events are seen.
            mediaPlayer.impl.listeners.add(playerEventListener);

            playerStateListener = new VideoStateCallback(this);
            mediaPlayer.listeners.add(playerStateListener);

            mediaPlayer.setVolume(muted ? 0.0F : 1.0F);

            // Prepared but not playing; play() starts it.
            mediaPlayer.setPlayWhenReady(false);

            openSource(getValidVideoPath(), false);
        }

        setOnClickListener(new ViewClickListener(this, 9));
    }

    @Override
    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }

    @Override
    public final void stop() {
        // Stops the player and detaches its source whatever the current state, as release does for
        // a playing player, but keeps the player object for replay.
        if (mediaPlayer != null) {
            PlaybackAnalytics analytics = mediaPlayer.analytics;
            PlayerImpl impl = mediaPlayer.impl;
            int index = 0;
            PlaybackInfo info = impl.resetPlaybackInfo(1, false, false);
            impl.pendingAcks++;
            ((Handler) impl.internalPlayer.handlerWrapper.handler).obtainMessage(6, 0, 0).sendToTarget();
            impl.updatePlaybackInfo(info, false, 1, false, false);
            ProgressiveSource source = mediaPlayer.mediaSource;
            if (source != null) {
                source.removeEventListener(analytics);
                mediaPlayer.mediaSource = null;
                ArrayList list = new ArrayList<>((ArrayList) analytics.periodTracker.periods);
                int size = list.size();
                while (index < size) {
                    Object item = list.get(index);
                    index++;
                    PeriodInfo period = (PeriodInfo) item;
                    analytics.onPeriodReleased(period.periodId);
                }
            }
        }
        // onStopped goes to the current listener, which is then dropped, so a second stop does not
        // call it again.
        MediaViewListener current = listener;
        if (current != null) {
            current.onStopped();
        }
        listener = null;
    }

    @Override
    public final void pause() {
        try {
            // Status 207 is sent only when playback was running; any exception is swallowed so
            // pause does not throw.
            boolean isPlaying = isPlaying();
            if (isPlaying) {
                dispatchStatus(207);
            }
            stopProgressThread();
            if (mediaPlayer != null) {
                mediaPlayer.setPlayWhenReady(false);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void play() {
        // Hides the loading view; status 208 is sent only when not already playing.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        boolean isPlaying = isPlaying();
        if (!isPlaying) {
            dispatchStatus(208);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(true);
        }
        // startProgressThread ignores this call if a thread is already recorded.
        startProgressThread();
    }

    @Override
    public final void replay() {
        // Needs an existing player. Opening with useBackup true skips the fallback to originalUrl,
        // and clearing eventDispatcher under the lock makes setVolume and dispatchStatus skip the
        // tracker from here on, including the 208 sent by play.
        if (mediaPlayer != null) {
            resetState();
            savedPosition = 0;
            isVideoStarted = false;
            isCompleted = false;
            synchronized (volumeLock) { eventDispatcher = null; }
            openSource(getValidVideoPath(), true);
            play();
        }
    }

    @Override
    public final boolean isPrepared() {
        return prepared;
    }

    @Override
    public final boolean isPlaying() {
        if (mediaPlayer != null) {
            // Playing means playback state 3 with playWhenReady set; a paused player returns
            // false.
            return mediaPlayer.impl.playbackInfo.playbackState == 3 && mediaPlayer.impl.playWhenReady;
        }
        return false;
    }

    @Override
    public final boolean isMuted() {
        return muted;
    }

    @Override
    public void setMute(boolean isMute) {
        // The player volume and the host listener are updated first, then the tracker volume, and
        // status 212 is sent for both mute and unmute.
        muted = isMute;
        if (isMute) {
            if (mediaPlayer != null) mediaPlayer.setVolume(0.0F);
            if (listener != null) listener.onMuted();
        } else {
            if (mediaPlayer != null) mediaPlayer.setVolume(1.0F);
            if (listener != null) listener.onUnmuted();
        }

        setVolume(isMute);
        dispatchStatus(212);
    }

    @Override
    public long getCurrentPosition() {
        // Returns the saved position, not the live player position; the -1 start marker reads as
        // 0.
        return Math.max(savedPosition, 0);
    }

    @Override
    public long getVideoLength() {
        if (mediaPlayer != null) {
            try {
                // A player that throws gives 0; with no player the cached length is returned.
                return mediaPlayer.impl.getDuration();
            } catch (Throwable t) {
                return 0;
            }
        }
        return videoLengthCache;
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    // =========================================================================
    // Save / Restore State
    // =========================================================================

    @Override
    public final Parcelable onSaveInstanceState() {
        try {
            // The playback flags go into one Bundle under fixed keys, which onRestoreInstanceState
            // reads back.
            Parcelable superState = super.onSaveInstanceState();

            Bundle bundle = new Bundle();
            bundle.putParcelable("superState", superState);
            bundle.putInt("savePosition", savedPosition);
            bundle.putBoolean("saveVideoPlay25", hasReached25Percent);
            bundle.putBoolean("saveVideoPlay50", hasReached50Percent);
            bundle.putBoolean("saveVideoPlay75", hasReached75Percent);
            bundle.putBoolean("saveIsVideoStart", isVideoStarted);
            bundle.putBoolean("saveIsVideoPlayCompletion", isCompleted);
            bundle.putBoolean("saveIsMute", muted);
            bundle.putBoolean("saveVideoNeedResumeByCdRate", needResumeAfterSeek);

            bundle.toString();
            return bundle;
        } catch (Throwable e) {
            // On failure only the parent state is saved.
            return super.onSaveInstanceState();
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle, or a Bundle without the parent state, goes straight to the
        // parent.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        try {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            if (superState == null) {
                super.onRestoreInstanceState(state);
                return;
            }
            super.onRestoreInstanceState(superState);

            savedPosition = bundle.getInt("savePosition");
            hasReached25Percent = bundle.getBoolean("saveVideoPlay25");
            hasReached50Percent = bundle.getBoolean("saveVideoPlay50");
            hasReached75Percent = bundle.getBoolean("saveVideoPlay75");
            isVideoStarted = bundle.getBoolean("saveIsVideoStart");
            isCompleted = bundle.getBoolean("saveIsVideoPlayCompletion");
            muted = bundle.getBoolean("saveIsMute");
            needResumeAfterSeek = bundle.getBoolean("saveVideoNeedResumeByCdRate");

            // The restored mute is applied to an existing player; the tracker volume is not
            // changed here.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(muted ? 0.0F : 1.0F);
            }

            bundle.toString();
        } catch (Throwable e) {
            super.onRestoreInstanceState(state);
        }
    }

}
