package com.elvovia.ad.internal.http.auxcache;

import java.util.ArrayDeque;

/**
 * The download requests of one priority. {@link #requests} are dispatched as slots free up;
 * {@link #waiting} are set aside by a stop until no task runs.
 */
public class RequestQueue {
    public final ArrayDeque<DownloadRequest> requests;
    public final ArrayDeque<DownloadRequest> waiting;

    private RequestQueue() {
        this.requests = new ArrayDeque<>();
        this.waiting = new ArrayDeque<>();
    }

    /**
     * All three factories build identical queues. The priority comes only from which queue
     * queueFor gives for a state.
     */
    public static RequestQueue createDefault() {
        return new RequestQueue();
    }

    public static RequestQueue createLoaded() {
        return new RequestQueue();
    }

    public static RequestQueue createPlaying() {
        return new RequestQueue();
    }

    /**
     * Sets aside the requests that still have resources to download for an ad still held,
     * and drops the others.
     */
    public void clear() {
        for (final DownloadRequest request : requests) {
            // A request is dropped if its ad is no longer held or nothing is pending. Active
            // resources alone do not keep it.
            if (request.holder.hasReference() && !request.pendingResources.isEmpty()) {
                waiting.addLast(request);
            }
        }
        // Cleared after the loop rather than during it, so the iteration is never disturbed.
        requests.clear();
    }

    /**
     * Puts the waiting requests back in line. It is called when no task runs, so there is no
     * task to hand back to dispatch(): returns null.
     */
    public DownloadTask nextTask() {
        // Appended, so waiting requests go behind any already queued, in the order they were set
        // aside.
        requests.addAll(waiting);
        waiting.clear();
        return null;
    }
}
