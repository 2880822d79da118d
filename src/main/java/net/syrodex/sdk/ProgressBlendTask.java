/*
 * Shared progress callback for both jobs in OpenGameCacheTask. It reads the two progress arrays,
 * blends them if enabled, ratchets the watchdog's progress upward and posts a ProgressUiUpdate to
 * the main thread.
 */
package net.syrodex.sdk;

import unnamed.CacheWatchdog;

/**
 * Computes the overall progress, weighting download 0.8 and start 0.2 when blending is enabled,
 * raises the watchdog's recorded progress, then posts the UI update on the main thread.
 */
class ProgressBlendTask implements Runnable {
    final OpenGameCacheTask task;
    final float[] startProgress;
    final float[] downloadProgress;

    public ProgressBlendTask(OpenGameCacheTask task, float[] startProgress, float[] downloadProgress) {
        this.task = task;
        this.startProgress = startProgress;
        this.downloadProgress = downloadProgress;
    }

    @Override
    public void run() {
        float totalProgress;
        if (this.task.blendEnabled) {
            float start = this.startProgress[0];
            float download = this.downloadProgress[0];
            // E.g. download 0.5 and start 1.0 give 0.4+0.2=0.6; the arrays are read without taking
            // the lock.
            totalProgress = download * 0.8F + start * 0.2F;
        } else {
            totalProgress = this.downloadProgress[0];
        }
        CacheWatchdog watchdog = this.task.watchdog;
        if (watchdog != null) {
            // The watchdog gets a value clamped to [0,1] and only ever increases, while the UI
            // receives the unclamped total.
            float clamped = Math.max(0.0F, Math.min(1.0F, totalProgress));
            synchronized (watchdog.lock) {
                if (clamped > watchdog.progress) {
                    watchdog.progress = clamped;
                }
            }
        }
        SyroDexSDK.mainHandler.post(new ProgressUiUpdate(this, totalProgress));
    }
}
