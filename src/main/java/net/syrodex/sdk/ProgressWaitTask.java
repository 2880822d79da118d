/*
 * Runs PageLoader on its own thread for OpenGameCacheTask, with progress relayed through
 * CacheProgressForwarder. Its completion counts down the same latch the download uses.
 */
package net.syrodex.sdk;

import java.util.concurrent.CountDownLatch;

import unnamed.PageLoader;

/**
 * Worker thread that runs PageLoader, feeding its progress into the start signal; when done
 * marks the start signal complete (unless cancelled) and counts down the latch.
 */
class ProgressWaitTask implements Runnable {
    final OpenGameCacheTask task;
    final Object lock;
    final float[] startProgress;
    final Runnable blendUi;
    final CountDownLatch latch;

    public ProgressWaitTask(OpenGameCacheTask task, Object lock, float[] startProgress, Runnable blendUi, CountDownLatch latch) {
        this.task = task;
        this.lock = lock;
        this.startProgress = startProgress;
        this.blendUi = blendUi;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            // Blocks this thread until PageLoader.load returns.
            PageLoader.load(this.task.context, new CacheProgressForwarder(this));
        } finally {
            // When cancelled, start progress is left as is and no final UI push is made.
            if (!this.task.cacheTask.cancelled) {
                synchronized (this.lock) {
                    this.startProgress[0] = 1.0f;
                }
                this.blendUi.run();
            }
            // Inside finally, so the latch opens even if load throws; otherwise OpenGameCacheTask
            // would wait forever.
            this.latch.countDown();
        }
    }
}
