/*
 * Schedules background downloads of ad resources into ad storage, skipping the movie asset of
 * movie creatives, with at most three tasks running at once. Requests sit in three RequestQueues.
 * dispatch serves the playing queue first, then loaded, then default. It takes each request's
 * resources in order, skips those already cached, and attaches a request to an existing task when
 * that task already downloads the same resource. The tasks list, the queues, stopped and
 * restartToken are read and written without synchronisation. The constructor starts a
 * HandlerThread whose handler runs the delayed stop and the ready, fail and finish tasks posted by
 * DownloadTask.
 */
package com.elvovia.ad.internal.http.auxcache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.SdkConfig;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.http.DownloadRequesterPriority;
import com.elvovia.ad.internal.http.WeakAdHolder;
import com.elvovia.ad.internal.http.client.HttpDownloadJob;
import com.elvovia.ad.internal.http.connection.HttpConnectionFactory;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

public class AuxiliaryDownloadManager {
    public final HandlerThread handlerThread;
    public Handler handler;
    // immutable
    public final SdkConfig config;
    public final AdStorage storage;
    public final HttpConnectionFactory connectionFactory;
    public final int maxConcurrentTasks;

    /**
     * Identity of the pending delayed stop. stopAfterDelay sets it; drainQueues and the firing
     * timer clear it.
     */
    public Object restartToken;
    /**
     * Set by stop(). dispatch resets it to false only when no request remains and no task is
     * running.
     */
    public boolean stopped;
    /**
     * dispatch adds tasks only while fewer than maxConcurrentTasks exist, and removes one only
     * when it is passed in as activeTask.
     */
    public List<DownloadTask> tasks;
    public RequestQueue defaultQueue;
    public RequestQueue loadedQueue;
    public RequestQueue playingQueue;

    /**
     * Returns null when the ad has been collected or nothing is left after filtering; callers skip
     * null results.
     */
    public static DownloadRequest createRequest(
            final AuxiliaryDownloadManager manager,
            final WeakAdHolder adHolder) {
        final Ad ad = adHolder.getAd();
        if (ad == null) {
            return null;
        }
        // Do not download the movie asset.
        final List<AdResource> nonMovieResources = new ArrayList<>();
        for (final AdResource resource : ad.assets) {
            // The movie asset is dropped only for MOVIE creatives. With assets [image, movie] and
            // creativeType MOVIE the request gets [image]; with any other creative type it gets
            // both.
            if (resource.equals(ad.movieAsset) && ad.creativeType == CreativeType.MOVIE) {
                continue;
            }
            nonMovieResources.add(resource);
        }
        if (nonMovieResources.isEmpty()) {
            return null;
        }
        return new DownloadRequest(adHolder, manager.storage, nonMovieResources, manager.config);
    }

    public static void drainQueues(AuxiliaryDownloadManager manager) {
        // Clearing the token cancels any pending stopAfterDelay timer, because that timer's token
        // will no longer match.
        manager.restartToken = null;
        // When the manager is stopped and playing requests are waiting, running tasks with no
        // PLAYING request are cancelled to free slots. In every other case stop() is called, which
        // returns at once if already stopped and otherwise clears all three queues and reruns
        // dispatch.
        if (manager.stopped && !manager.playingQueue.requests.isEmpty()) {
            // Stop the current tasks that have no PLAYING requester.
            for (final DownloadTask task : manager.tasks) {
                boolean noPlayingRequester = true;
                for (final DownloadRequest request : task.requests) {
                    if (request.holder.state == DownloadRequesterPriority.PLAYING) {
                        noPlayingRequester = false;
                        break;
                    }
                }
                if (noPlayingRequester) {
                    HttpDownloadJob httpJob = null;
                    //noinspection SynchronizationOnLocalVariableOrMethodParameter
                    synchronized (task.lock) {
                        // cancelled is checked and set under task.lock, so each task is cancelled
                        // at most once. httpJob is copied inside the lock and cancel() is called
                        // after it is released, so the lock is never held across the call into the
                        // job.
                        if (task.cancelled) {
                            continue;
                        }
                        httpJob = task.httpJob;
                        task.cancelled = true;
                    }
                    if (httpJob != null) {
                        httpJob.cancel();
                    }
                }
            }
        } else {
            manager.stop();
        }
    }

    /**
     * Any constant other than the three listed throws a RuntimeException naming it.
     */
    public static RequestQueue queueFor(AuxiliaryDownloadManager manager, DownloadRequesterPriority priority) {
        switch (priority) {
            case DEFAULT:
                return manager.defaultQueue;
            case LOADED:
                return manager.loadedQueue;
            case PLAYING:
                return manager.playingQueue;
            default:
                throw new RuntimeException(String.format("Unknown DownloadRequesterPriority: %s", priority.name()));
        }
    }

    /**
     * Idempotent through the stopped flag; the timer posted by stopAfterDelay also calls it.
     */
    public final void stop() {
        // called by drainQueues() and the handler's timer task
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        this.defaultQueue.clear();
        this.loadedQueue.clear();
        this.playingQueue.clear();
        // Runs the scheduling loop without removing any task.
        this.dispatch(null);
    }

    /**
     * Removes the finished activeTask, then fills free slots. Each loop pass does one of three
     * things: it attaches the head request to a running task, starts a new task, or drops the head
     * request. The loop therefore ends only when the slots are full or no request list has
     * anything left.
     */
    public final void dispatch(DownloadTask activeTask) {
        if (activeTask != null) {
            this.tasks.remove(activeTask);
        }
        while (this.tasks.size() < maxConcurrentTasks) {
            // select the request queue
            RequestQueue queue = null;
            if (!this.playingQueue.requests.isEmpty()) {
                queue = this.playingQueue;
            } else if (!this.loadedQueue.requests.isEmpty()) {
                queue = this.loadedQueue;
            } else if (!this.defaultQueue.requests.isEmpty()) {
                queue = this.defaultQueue;
            }
            // When no request remains and no task runs, stopped is reset to false. The
            // highest-priority non-empty waiting list then supplies one task through nextTask,
            // which is handed to a recursive dispatch. The outer loop breaks either way.
            if (queue == null) {
                // 1. There are free slots in the task list.
                // 2. No task is running.
                if (this.tasks.size() == 0) {
                    this.stopped = false;
                    // select the waiting queue
                    if (!this.playingQueue.waiting.isEmpty()) {
                        queue = this.playingQueue;
                    } else if (!this.loadedQueue.waiting.isEmpty()) {
                        queue = this.loadedQueue;
                    } else if (!this.defaultQueue.waiting.isEmpty()) {
                        queue = this.defaultQueue;
                    } else {
                        break;
                    }
                    final DownloadTask delegateTask = queue.nextTask();
                    this.dispatch(delegateTask);
                }
                break;
            } else {
                // peekFirst leaves the request at the head, so later passes can take its next
                // resource. The request is removed only when its holder is gone or no uncached
                // resource remains.
                final DownloadRequest request = queue.requests.peekFirst();
                AdResource resource = null;
                if (request.holder.hasReference()) {
                    // Resources are polled in order, and cached ones are discarded without
                    // reaching activeResources. For pending [a, b] with a already cached, a is
                    // dropped and b becomes the resource.
                    while (!request.pendingResources.isEmpty()) {
                        final AdResource candidateResource = request.pendingResources.pollFirst();
                        CacheEntry resourceCache = request.storage.getCacheEntry(candidateResource);
                        if (!resourceCache.isCached()) {
                            resource = candidateResource;
                            request.activeResources.add(resource);
                            break;
                        }
                    }
                }
                if (resource != null) {
                    // Any task on `resource`?
                    boolean found = false;
                    // Matching uses AdResource.equals, so two ads sharing a resource share one
                    // download, and that task ends up holding both requests.
                    for (final DownloadTask task : tasks) {
                        if (task.resource.equals(resource)) {
                            found = true;
                            // task found! let us use this.
                            task.requests.add(request);
                            break;
                        }
                    }
                    if (found) {
                        // Inspect the next resource
                        continue;
                    } else {
                        // No task on the `resource`
                        // Task has not found! make a new task and run this.
                        final CacheEntry resourceCache;
                        // The cache entry is fetched through the Locked variant of the getter
                        // while storage.lock is held.
                        synchronized (this.storage.lock) {
                            resourceCache = this.storage.getCacheEntryLocked(resource);
                        }
                        final DownloadTask task = new DownloadTask(
                                resource, resourceCache, request, connectionFactory, this);
                        //noinspection SynchronizationOnLocalVariableOrMethodParameter
                        AdError anotherExecutionError = null;
                        synchronized (task.lock) {
                            if (task.httpJob != null) {
                                anotherExecutionError = new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE);
                            }
                        }
                        if (anotherExecutionError != null) {
                            task.fail(anotherExecutionError);
                        } else {
                            // The size already stored becomes both the starting downloadedBytes
                            // and the first argument to start. If it cannot be read, the task
                            // fails before any job exists.
                            Result ctOrError = task.resourceCache.getStoredSize();
                            if (!ctOrError.isSuccess) {
                                task.fail(ctOrError.error);
                            } else {
                                int contentLength = (Integer) ctOrError.value;
                                // create a new http request to download this resource
                                HttpDownloadJob httpJob = new HttpDownloadJob(
                                        resource, task, task.connectionFactory);
                                //noinspection SynchronizationOnLocalVariableOrMethodParameter
                                synchronized (task.lock) {
                                    // Set under task.lock because the job's callbacks read and
                                    // clear these fields.
                                    task.httpJob = httpJob;
                                    task.downloadedBytes = contentLength;
                                }
                                httpJob.start(contentLength, 0);
                            }
                        }
                        // The task is added in both the started and the failed branch, so it holds
                        // a slot until it is passed back to dispatch as activeTask.
                        tasks.add(task);
                        // Inspect the next resource
                        continue;
                    }
                } else {
                    // Nothing left to download for this request: remove the queue head.
                    queue.requests.pollFirst();
                    continue;
                }
            }
        }
    }

    public AuxiliaryDownloadManager(final SdkConfig config,
                                    final AdStorage adStorage,
                                    final HttpConnectionFactory httpConnectionFactory) {
        this.config = config;
        this.storage = adStorage;
        this.connectionFactory = httpConnectionFactory;
        // The concurrency limit is fixed at three.
        this.maxConcurrentTasks = 3;
        this.restartToken = null;
        this.stopped = false;
        this.tasks = new ArrayList<>();
        this.defaultQueue = RequestQueue.createDefault();
        this.loadedQueue = RequestQueue.createLoaded();
        this.playingQueue = RequestQueue.createPlaying();
        // The handler's looper runs on this dedicated thread. DownloadTask posts its ready, fail
        // and finish tasks here, and stopAfterDelay posts its timer here.
        this.handlerThread = new HandlerThread("AuxiliaryResourceCacheDownloadManager");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * Each call replaces restartToken with a fresh object, so only the most recent timer can stop
     * the manager, and only if drainQueues has not run since. For example, if stopAfterDelay(5000)
     * is followed by drainQueues after 2000 ms, the token is null by the time the timer fires, so
     * it returns without stopping.
     */
    public final void stopAfterDelay(final long delayMillis) {
        final Object token = new Object();
        restartToken = token;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // equals on a plain Object compares identity. This runs on the handler thread and
                // reads restartToken without locking.
                if (!token.equals(restartToken)) {
                    // restartToken has been updated
                    return;
                }
                // the token is the same. it is time to stop the auxiliary resource cache downloader
                restartToken = null;
                stop();
            }
        }, delayMillis);
    }

}
