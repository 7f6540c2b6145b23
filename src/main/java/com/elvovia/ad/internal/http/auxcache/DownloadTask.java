/*
 * Downloads one ad resource into its cache entry on behalf of every request that needs it,
 * reacting to callbacks from the HTTP job, the resource writer and the cache entry. Fields marked
 * guarded are accessed under lock, and calls into the writer, the job or a handler happen after
 * the lock is released. Results reach the manager only as ready, fail or finish tasks posted to
 * its handler. Because failed is set once, a task posts at most one fail, and no ready or finish
 * after it.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheRemoveTask;
import com.elvovia.ad.internal.http.client.HttpDownloadJob;
import com.elvovia.ad.internal.http.client.HttpDownloadListener;
import com.elvovia.ad.internal.http.connection.HttpConnectionFactory;
import com.elvovia.ad.internal.storage.ChunkWriteTask;
import com.elvovia.ad.internal.storage.ResourceWriter;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements HttpDownloadListener, ResourceWriter.ResourceWriterListener, CacheEntry.ResourceCacheListener {
    public final AdResource resource;
    public final CacheEntry resourceCache;
    public final List<DownloadRequest> requests;
    public final HttpConnectionFactory connectionFactory;
    public final AuxiliaryDownloadManager manager;
    /**
     * The manager also takes this lock to set httpJob, downloadedBytes and cancelled.
     */
    public final Object lock;
    public HttpDownloadJob httpJob; // guarded
    public ResourceWriter writer; // guarded
    /**
     * Compared against chunk offsets in onChunkReceived and against the final file size in
     * verifySize.
     */
    public int downloadedBytes; // guarded
    /**
     * Decides in onCancelled whether the cache entry is removed before finishing.
     */
    public boolean lastChunkReceived; // guarded
    public boolean cancelled; // guarded
    public boolean failed; // guarded

    @Override
    public void onStreamStarted() {
        // Opens the writer at offset 0 and restarts the byte count from zero. A failed open fails
        // the task without cancelling the job.
        Result writerOrErr = resourceCache.openWriter(0, this);
        if (!writerOrErr.isSuccess) {
            fail(writerOrErr.error);
        } else {
            synchronized (lock) {
                this.writer = (ResourceWriter) writerOrErr.value;
                this.downloadedBytes = 0;
                this.lastChunkReceived = true;
            }
        }
    }


    @Override
    public void onChunkReceived(int offset, int index, int total) {
        AdError anyError = null;
        synchronized (lock) {
            // A chunk may start at or before the data already held, but not past it. With 1000
            // bytes held, an offset of 2000 leaves a gap and aborts; an offset of 500 reopens the
            // writer at 500 and resets the count to 500.
            if (this.downloadedBytes < offset) {
                anyError = new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_DISCONTINUOUS_RESPONSE_DATA);
            }
        }
        if (anyError != null) {
            this.abort(anyError);
            return;
        }
        Result writerOrErr = resourceCache.openWriter(offset, this);
        if (!writerOrErr.isSuccess) {
            this.fail(writerOrErr.error);
        } else {
            synchronized (lock) {
                this.writer = (ResourceWriter) writerOrErr.value;
                this.downloadedBytes = offset;
                // index counts from zero, so index 2 with total 3 marks the last chunk.
                this.lastChunkReceived = index + 1 == total;
            }
        }
    }

    @Override
    public void onDataReceived(final byte[] buffer, final int received) {
        final ResourceWriter w;
        synchronized (lock) {
            w = writer;
            // The count grows even when no writer is open; a null writer then aborts the task.
            downloadedBytes += received;
        }
        if (w == null) {
            this.abort(new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_RECEIVE_DATA_UNEXPECTED_WRITER_CLOSE));
            return;
        }
        // dispatch a write command to the writer
        w.handler.post(new ChunkWriteTask(w, buffer, 0, received));
    }

    @Override
    public void onReady() {
        synchronized (lock) {
            if (this.failed) {
                return;
            }
        }
        this.manager.handler.post(new DownloadReadyTask(this.manager, this));
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onClientError(AdError err) {
        final ResourceWriter w;
        synchronized (lock) {
            // Each ending HTTP callback clears httpJob and writer under the lock and closes the
            // writer outside it, so a later abort finds no job to cancel.
            this.httpJob = null;
            w = this.writer;
            this.writer = null;
        }
        if (w != null) {
            w.close();
        }
        this.fail(err);
    }

    @Override
    public void onDisconnected() {
        final ResourceWriter w;
        synchronized (lock) {
            this.httpJob = null;
            w = this.writer;
            this.writer = null;
        }
        if (w != null) {
            w.close();
        }
        // A disconnect finishes the task rather than failing it.
        this.finish();
    }

    @Override
    public void onCancelled() {
        final ResourceWriter w;
        final boolean removeResource;
        synchronized (lock) {
            this.httpJob = null;
            w = this.writer;
            this.writer = null;
            removeResource = this.lastChunkReceived;
        }
        if (w != null) {
            w.close();
        }
        // When lastChunkReceived is set, the cache entry is removed first and finish waits for
        // onCacheRemoved; otherwise finish runs at once.
        if (removeResource) {
            resourceCache.handler.post(new CacheRemoveTask(resourceCache, this));
        } else {
            this.finish();
        }
    }

    @Override
    public void verifySize(int downloadedFileSize) {
        AdError anyError = null;
        synchronized (lock) {
            // With 4096 bytes counted, a file of 4096 marks the last chunk as received, while a
            // file of 4000 fails with a size mismatch.
            if (this.downloadedBytes != downloadedFileSize) {
                anyError = new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_RANGE_RESPONSE_ERROR_MISMATCH_DOWNLOADED_FILE_SIZE);
            } else {
                lastChunkReceived = true;
            }
        }
        if (anyError != null) {
            this.fail(anyError);
            return;
        }
    }

    @Override
    public void onWriterError(AdError error) {
        this.abort(error);
    }

    @Override
    public void onCacheRemoved() {
        this.finish();
    }

    @Override
    public void onCacheError(AdError error) {
        this.abort(error);
    }

    /**
     * fail runs before the job is cancelled, so failed is already set when cancellation leads to
     * finish or onReady, and those then post nothing.
     */
    public final void abort(AdError anyError) {
        final HttpDownloadJob job;
        synchronized (lock) {
            job = this.httpJob;
        }
        this.fail(anyError);
        if (job != null) {
            job.cancel();
        }
    }

    /**
     * Only the first call posts DownloadFailTask; later errors are dropped.
     */
    public final void fail(final AdError err) {
        synchronized (lock) {
            if (this.failed) {
                return;
            }
            this.failed = true;
        }
        manager.handler.post(new DownloadFailTask(this.manager, this, err));
    }

    public final void finish() {
        synchronized (lock) {
            if (this.failed) {
                return;
            }
        }
        this.manager.handler.post(new DownloadFinishTask(this.manager, this));
    }

    public DownloadTask(
            final AdResource resource,
            final CacheEntry resourceCache,
            final DownloadRequest request,
            final HttpConnectionFactory connectionFactory,
            final AuxiliaryDownloadManager manager) {
        this.resource = resource;
        this.resourceCache = resourceCache;
        // The creating request comes first in requests; dispatch appends other requests for the
        // same resource.
        this.requests = new ArrayList<>();
        this.requests.add(request);
        this.connectionFactory = connectionFactory;
        this.manager = manager;
        this.lock = new Object();
        // mutable
        this.httpJob = null;
        this.writer = null;
        this.downloadedBytes = 0;
        this.lastChunkReceived = false;
        this.cancelled = false;
        this.failed = false;
    }
}
