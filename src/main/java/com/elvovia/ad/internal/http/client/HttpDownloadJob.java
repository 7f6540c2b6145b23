/*
 * start runs a thread that opens a connection through the factory, asks for a byte range and turns
 * the answer into listener calls. First comes one header callback (onStreamStarted,
 * onChunkReceived or verifySize), then onReady, then onDataReceived for each buffer, and then
 * onComplete and onDisconnected. An error status, an IOException or a cancel ends the run with
 * onClientError or onCancelled instead. cancel only sets a flag under lock, and the read loop
 * checks it between reads, so a blocked read finishes before the job notices.
 */
package com.elvovia.ad.internal.http.client;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.http.connection.HttpConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one resource over HTTP on a thread of its own, from a given offset on, and reports
 * to its listener.
 */
public class HttpDownloadJob {
    /**
     * Reads a 206 Content-Range such as "bytes 100-199/500" as first byte, last byte and total
     * size.
     */
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    private static final Pattern UNSATISFIED_RANGE = Pattern.compile("bytes \\*/(\\d+)");
    private static final int BUFFER_SIZE = 8192;

    public final AdResource resource;
    public final HttpDownloadListener listener;
    public final HttpConnectionFactory connectionFactory;
    public final Object lock;
    /**
     * Read and written only under lock, because cancel runs on the caller's thread and the read
     * loop runs on the job's thread.
     */
    public boolean cancelled; // guarded

    public HttpDownloadJob(final AdResource resource,
                           final HttpDownloadListener listener,
                           final HttpConnectionFactory connectionFactory) {
        this.resource = resource;
        this.listener = listener;
        this.connectionFactory = connectionFactory;
        this.lock = new Object();
        this.cancelled = false;
    }

    /**
     * Asks for {@code length} bytes from {@code offset} on, or for all of them when length is 0.
     */
    public void start(final int offset, final int length) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(offset, length);
            }
        }, "HttpDownloadJob").start();
    }

    /**
     * The job stops at its next read. It does not disconnect from the caller's thread: a
     * disconnect can wait for a read in progress.
     */
    public void cancel() {
        synchronized (lock) {
            this.cancelled = true;
        }
    }

    private boolean isCancelled() {
        synchronized (lock) {
            return this.cancelled;
        }
    }

    private void download(final int offset, final int length) {
        HttpURLConnection c = null;
        try {
            c = connectionFactory.openConnection(resource.url);
            // With offset 0 and length 0 no header is sent, so the whole resource comes back.
            // Offset 100 with length 50 sends bytes=100-149, and offset 100 with length 0 sends
            // the open-ended bytes=100-.
            if (offset > 0 || length > 0) {
                c.setRequestProperty("Range",
                        "bytes=" + offset + "-" + (length > 0 ? String.valueOf(offset + length - 1) : ""));
            }
            final int status = c.getResponseCode();
            final String contentRange = c.getHeaderField("Content-Range");
            // String.valueOf turns a missing header into the text "null", which neither pattern
            // matches, so no null check is needed.
            final Matcher range = RANGE.matcher(String.valueOf(contentRange));
            final Matcher unsatisfiedRange = UNSATISFIED_RANGE.matcher(String.valueOf(contentRange));
            if (status == HttpURLConnection.HTTP_OK) {
                listener.onStreamStarted();
            } else if (status == HttpURLConnection.HTTP_PARTIAL && range.matches()) {
                listener.onChunkReceived(Integer.parseInt(range.group(1)),
                        Integer.parseInt(range.group(2)), Integer.parseInt(range.group(3)));
            } else if (status == 416 && unsatisfiedRange.matches()) {
                listener.verifySize(Integer.parseInt(unsatisfiedRange.group(1)));
            } else {
                // an error status, or a range answer without a range that can be read
                listener.onClientError(new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_HTTP_STATUS_CODE_ERROR,
                        "HTTP status: " + status + ", Content-Range: " + contentRange));
                return;
            }
            listener.onReady();
            // A 416 answer has no body, so it goes straight on to completion.
            if (status != 416) {
                final InputStream in = c.getInputStream();
                while (!isCancelled()) {
                    // A fresh buffer is made for each read, because the listener may keep the one
                    // it was handed.
                    final byte[] buffer = new byte[BUFFER_SIZE];
                    final int received = in.read(buffer);
                    if (received < 0) {
                        break;
                    }
                    listener.onDataReceived(buffer, received);
                }
            }
            // Checked again after the loop, so a cancel that lands after the last read still
            // reports onCancelled rather than completion.
            if (isCancelled()) {
                listener.onCancelled();
                return;
            }
            listener.onComplete();
            listener.onDisconnected();
        } catch (IOException e) {
            // An IOException that follows a cancel is reported as a cancel, not as an error.
            if (isCancelled()) {
                listener.onCancelled();
            } else {
                listener.onClientError(new AdError(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_HTTP_CONNECTION_ERROR, e));
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
