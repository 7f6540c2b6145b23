package com.elvovia.ad.internal.http.client;

import com.elvovia.ad.internal.AdError;

/**
 * What an {@link HttpDownloadJob} reports, on its own thread. A job ends with exactly one of
 * {@link #onDisconnected()}, {@link #onClientError(AdError)} and {@link #onCancelled()}.
 */
public interface HttpDownloadListener {

    /**
     * The whole resource follows (200).
     */
    void onStreamStarted();

    /**
     * The bytes from {@code offset} to {@code index} of a resource of {@code total} bytes follow (206).
     */
    void onChunkReceived(int offset, int index, int total);

    /**
     * Nothing follows: the resource has {@code downloadedFileSize} bytes, no more than are asked to skip (416).
     */
    void verifySize(int downloadedFileSize);

    /**
     * The answer has been accepted; its body comes next.
     */
    void onReady();

    /**
     * The next {@code received} bytes of the body, in a buffer that the job does not use again.
     */
    void onDataReceived(byte[] buffer, int received);

    /**
     * The body has been read to its end.
     */
    void onComplete();

    /**
     * The last call of a job that read its body to the end, after onComplete.
     */
    void onDisconnected();

    /**
     * Ends the job on a status not accepted, or on an I/O failure when not cancelled.
     */
    void onClientError(AdError err);

    /**
     * Ends a cancelled job, even when its body was fully read.
     */
    void onCancelled();
}
