/*
 * Manages one rewarded-video placement through loading, showing and bid notifications. load()
 * works like the native loader but first checks checkReady(false); when a cached ad is ready, it
 * hands mCacheAd straight to loadCallback.onLoaded. showAd plays a ready CachedRewardedAd. It
 * first routes the adapter's playback events to a new RewardedPlayCallback, then calls the
 * adapter's show. When no ad is ready, showAd either schedules a short retry or reports failure
 * code "20002" to the listener. notifyWin and notifyLoss pass their info straight on to sendWin
 * and sendLoss.
 */
package com.renleno.ovsdk.api.format;

import ad.CachedAd;
import ad.CachedRewardedAd;

import adapter.AdAdapter;

import collection.MapUtils;

import report.ErrorBuilder;

import wrap.CachedAGTAd;

import task.LoadTask;

import android.app.Activity;
import android.content.Context;

import com.renleno.base.AdLoader;
import com.renleno.base.BaseAd;
import com.renleno.ovsdk.api.AGTAdRequest;

import java.util.HashMap;
import java.util.Map;

import dispatch.DispatchRunnable;

import callback.RewardedLoadCallback;
import callback.RewardedPlayCallback;

import error.AdError;

import model.AdInfo;
import model.RewardedAdInfo;

import playback.PlayListenerWrapper;

import retry.RetryRunnable;

import thread.TaskExecutor;

public class AGTRewardedVideoAd extends BaseAd implements AGTAdHandler {
    public final AdLoader loader;
    public Context context;
    public final String placementId;
    public AGTRewardVideoListener listener;
    /**
     * This field is read in showAd to decide whether deep reward is enabled for a show.
     */
    public volatile AGTAdDeepRewardResultListener deepRewardListener;
    public volatile boolean loading = false;
    public final RewardedLoadCallback loadCallback = new RewardedLoadCallback(AGTRewardedVideoAd.this);

    public AGTRewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        if(context != null){
            context = context.getApplicationContext();
        }
        this.context = context;
        // format 1: rewarded video
        this.loader = new AdLoader(1, placementId);
    }

    // Both return the lock that guards the loading state.
    public static Object lockOf(AGTRewardedVideoAd ad) {
        return ad.mLock;
    }

    public static Object syncLockOf(AGTRewardedVideoAd ad) {
        return ad.mLock;
    }

    /**
     * This static helper lets outside code replace the cached ad that checkReady, getAGTAd and
     * showAd read.
     */
    public static void setCacheAd(AGTRewardedVideoAd ad, CachedAd cacheAd) {
        ad.mCacheAd = cacheAd;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void load() {
        this.load(null);
    }

    public void load(AGTAdRequest request) {
        synchronized (mLock) {
            if (loading) {
                TaskExecutor.getInstance().post(new DispatchRunnable(this, 16));
                return;
            }
            // A ready cached ad is reported at once on the calling thread, with mLock still held.
            // In that case the loading flag is never set.
            if (checkReady(false)) {
                loadCallback.onLoaded(mCacheAd);
                return;
            }
            loading = true;
        }
        TaskExecutor.getInstance().submit(new LoadTask(loader, context, 0, request, loadCallback));
    }

    public void setDeepRewardListener(AGTAdDeepRewardResultListener deepRewardListener) {
        this.deepRewardListener = deepRewardListener;
        hashCode();
    }

    @Override
    public AGTAd getAGTAd() {
        // Copying the field to a local means the null check and the wrapping use the same
        // reference, even if mCacheAd is replaced meanwhile.
        CachedAd cacheAd = mCacheAd;
        if(cacheAd != null){
            return new CachedAGTAd(cacheAd, 12);
        }
        return null;
    }

    @Override
    public int getFormat() {
        return 1;
    }

    @Override
    public void notifyWin(AGTWinInfo winfo) {
        sendWin(winfo);
    }

    @Override
    public void notifyLoss(AGTLossInfo lossInfo) {
        sendLoss(lossInfo);
    }

    public void setListener(AGTRewardVideoListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showAd(activity, false);
    }

    public final void showAd(Activity activity, boolean fromALL) {
        if (checkReady(false)) {
            printShowResourceShortWaitHitIfNeeded(fromALL);
            notifyShow();
            // Only a CachedRewardedAd can be played here. Any other cached type fails with
            // "20002", and the message includes the cached ad itself.
            if(mCacheAd instanceof CachedRewardedAd){
                AdInfo adInfo = mCacheAd.adInfo;
                if (adInfo != null) {
                    adInfo.showEvents.clear();
                }
                CachedAd cacheAd = mCacheAd;
                // The same wrapper is stored on the cached ad and set as the adapter's listener.
                // Playback events then reach RewardedPlayCallback, and the catch block below reads
                // this wrapper to report failures.
                PlayListenerWrapper playListener = cacheAd.playListener = new PlayListenerWrapper(cacheAd, new RewardedPlayCallback(this, 0));
                AdAdapter adapter = cacheAd.adapter;
                if (adapter != null) {
                    adapter.listener = playListener;
                }
                printApiLog("show", "start", "");
                CachedRewardedAd rewardedAd = (CachedRewardedAd) mCacheAd;
                hashCode();
                // The flag is true only when a deep reward listener is set at show time. It is
                // passed to the adapter as the last argument of show.
                rewardedAd.deepRewardEnabled = deepRewardListener != null;
                try {
                    RewardedAdInfo rewardedInfo = rewardedAd.rewardedInfo;
                    // unique id for this show
                    String showId = rewardedAd.slot.sourceId + rewardedAd.slot.placementId + rewardedAd.slot.unitId + rewardedInfo.adId + System.currentTimeMillis();
                    Map extras = rewardedAd.extras;
                    // When the ad has no extras, an empty map is used for this show only and is
                    // not stored back on the ad.
                    Map showExtras = extras == null ? new HashMap<>(2) : extras;
                    String networkPlacement = rewardedAd.slot != null ? rewardedAd.slot.network + rewardedAd.slot.placementId : "";
                    // If the extras map has no "extra_scenario" key, an empty scenario is passed.
                    String scenario = (String) MapUtils.getOrDefault(showExtras, "extra_scenario", "");
                    rewardedAd.adapter.show(activity, showExtras, showId, scenario, networkPlacement, rewardedAd.deepRewardEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayListenerWrapper failListener = rewardedAd.playListener;
                    if (failListener != null) {
                        failListener.onPlayFailed(new AdError("-9999", e.getMessage()));
                    }
                }
            }else if(listener != null){
                listener.onAdPlayFailed(ErrorBuilder.build("20002", "show fail by "+ mCacheAd));
            }
        } else {
            // When a retry is scheduled with this activity, nothing is reported now. Only when
            // scheduling is declined does the method fall through to failure handling.
            if (!scheduleShowResourceShortWaitIfNeeded(fromALL, new RetryRunnable(4, this, activity))) {
                AdError waitError = getShowNotReadyError();
                printShowResourceShortWaitTimeoutIfNeeded(fromALL, waitError);
                // The message comes from the not-ready error when there is one, and otherwise from
                // the fixed text. Both paths report "20002", and only when a listener is set.
                if(waitError != null){
                    String message = getShowFailMsg(waitError, "show fail without ad cache");
                    printShowFailedLog(waitError, message);
                    if(listener != null){
                        listener.onAdPlayFailed(ErrorBuilder.build("20002", message));
                    }
                }else if(listener != null){
                    listener.onAdPlayFailed(ErrorBuilder.build("20002", "show fail without ad cache"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both listeners are cleared, but the cached ad is left in place.
        this.listener = null;
        this.deepRewardListener = null;
    }

}
