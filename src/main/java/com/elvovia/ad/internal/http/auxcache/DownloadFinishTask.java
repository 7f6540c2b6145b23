package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.AdError;

/**
 * A task's download has ended. The resource is cached when it came in whole; a task cancelled
 * for a playing request hands its resource back to its requests, to be downloaded once no task runs.
 * Then its slot goes to the next one.
 */
public class DownloadFinishTask implements Runnable {
    public final AuxiliaryDownloadManager manager;
    public final DownloadTask task;

    public DownloadFinishTask(final AuxiliaryDownloadManager manager, final DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        final boolean cancelled;
        final boolean whole;
        synchronized (task.lock) {
            cancelled = task.cancelled;
            // Both flags are read under one lock, so a cancel that lands in between cannot leave a
            // cancelled task counted as whole.
            whole = task.lastChunkReceived && !task.cancelled;
        }
        if (whole) {
            // If the rename fails, the task fails instead, and none of the request updates below
            // run here.
            final AdError error = task.resourceCache.markCached();
            if (error != null) {
                task.fail(error);
                return;
            }
        }
        for (final DownloadRequest request : task.requests) {
            request.activeResources.remove(task.resource);
            if (cancelled) {
                // addFirst puts the handed-back resource ahead of the other pending ones. The
                // contains check keeps a request from being queued twice.
                request.pendingResources.addFirst(task.resource);
                final RequestQueue queue = AuxiliaryDownloadManager.queueFor(manager, request.holder.state);
                if (!queue.requests.contains(request) && !queue.waiting.contains(request)) {
                    queue.waiting.addLast(request);
                }
            }
            // A handed-back resource is pending again, so its request stays open.
            request.completed = request.pendingResources.isEmpty() && request.activeResources.isEmpty();
        }
        manager.dispatch(task);
    }
}
