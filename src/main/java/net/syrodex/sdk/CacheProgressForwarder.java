/*
 * Progress listener given to PageLoader by ProgressWaitTask. It writes each value into the
 * start-progress array under the shared lock and triggers a blended UI update.
 */
package net.syrodex.sdk;

import unnamed.ProgressListener;

/**
 * Forwards progress values from PageLoader to the shared blend buffer.
 */
class CacheProgressForwarder implements ProgressListener {
    final ProgressWaitTask waitTask;

    public CacheProgressForwarder(ProgressWaitTask waitTask) {
        this.waitTask = waitTask;
    }

    @Override
    public void onProgress(float progress) {
        // Values arriving after cancellation are dropped before touching shared state.
        if (this.waitTask.task.cacheTask.cancelled) {
            return;
        }
        synchronized (this.waitTask.lock) {
            this.waitTask.startProgress[0] = progress;
        }
        this.waitTask.blendUi.run();
    }
}
