/*
 * Manages the loading of one native-format ad placement. The constructor keeps the application
 * context and builds the AdLoader. A load() call sets the loading flag while holding mLock, then
 * submits a LoadTask to the shared TaskExecutor. The task reports back through loadCallback, which
 * holds a reference to this instance. A call made while a load is already running posts a
 * DispatchRunnable instead of starting a second load. onDestroy only clears the listener.
 */
package com.renleno.ovsdk.api.format;

import task.LoadTask;

import android.content.Context;

import com.renleno.base.AdLoader;
import com.renleno.base.BaseAd;
import com.renleno.base.NativeAdImpl;
import com.renleno.ovsdk.api.AGTAdRequest;

import callback.NativeLoadCallback;

import dispatch.DispatchRunnable;

import thread.TaskExecutor;

public class AGTNative extends BaseAd {
    public final AdLoader loader;
    public Context context;
    public final String placementId;
    public AGTNativeLoadListener listener;
    public NativeAdImpl nativeAd;
    public volatile boolean loading = false;
    public final NativeLoadCallback loadCallback = new NativeLoadCallback(AGTNative.this);

    public AGTNative(Context context, String placementId) {
        this.placementId = placementId;
        if(context != null){
            // Swapping to the application context keeps this object from holding an Activity; a
            // null context is stored as null.
            context = context.getApplicationContext();
        }
        this.context = context;
        // format 0: native
        this.loader = new AdLoader(0, placementId);
    }

    // Both return the lock that guards the loading state.
    public static Object lockOf(AGTNative ad) {
        return ad.mLock;
    }

    public static Object syncLockOf(AGTNative ad) {
        return ad.mLock;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void load() {
        // Loading with no request passes null through to the LoadTask.
        this.load(null);
    }

    public void load(AGTAdRequest request) {
        // The flag is checked and set inside one lock, so two concurrent calls cannot both submit
        // a load.
        synchronized (mLock) {
            if (loading) {
                TaskExecutor.getInstance().post(new DispatchRunnable(this, 14));
                return;
            }
            loading = true;
        }
        // The task is submitted after the lock is released, so mLock is not held while the load is
        // queued.
        TaskExecutor.getInstance().submit(new LoadTask(loader, context, 0, request, loadCallback));
    }

    @Override
    public int getFormat() {
        return 0;
    }

    public void setListener(AGTNativeLoadListener listener) {
        this.listener = listener;
    }

    public AGTNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void onDestroy() {
        this.listener = null;
    }
}
