package com.elvovia.ad.internal.http.auxcache;

/**
 * A task's download has been answered and its body is coming: one more attempt for each of its requests.
 */
public class DownloadReadyTask implements Runnable {
    public final AuxiliaryDownloadManager manager;
    public final DownloadTask task;

    public DownloadReadyTask(final AuxiliaryDownloadManager manager, final DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        for (final DownloadRequest request : task.requests) {
            // Counted once per answer, not per byte; a task shared by several requests adds one
            // attempt to each.
            request.attempts++;
        }
    }
}
