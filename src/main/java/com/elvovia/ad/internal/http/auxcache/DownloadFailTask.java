package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.AdError;

/**
 * A task has failed: its resource is skipped by each of its requests, and its slot goes to the next one.
 */
public class DownloadFailTask implements Runnable {
    public final AuxiliaryDownloadManager manager;
    public final DownloadTask task;
    public final AdError error;

    public DownloadFailTask(final AuxiliaryDownloadManager manager, final DownloadTask task, final AdError error) {
        this.manager = manager;
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        for (final DownloadRequest request : task.requests) {
            request.activeResources.remove(task.resource);
            request.skippedResources.add(task.resource);
            // Skipped resources do not keep a request open. It completes once nothing is pending
            // or active.
            request.completed = request.pendingResources.isEmpty() && request.activeResources.isEmpty();
        }
        // Called only after every request is updated, so the next task is chosen from the current
        // state.
        manager.dispatch(task);
    }
}
