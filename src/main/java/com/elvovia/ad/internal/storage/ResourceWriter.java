/*
 * Appends a resource's bytes to an open RandomAccessFile and then closes it, reporting I/O errors
 * to a listener instead of throwing them. Writes and the close run as tasks on the one handler
 * thread, so the close follows every write posted before it.
 */
package com.elvovia.ad.internal.storage;

import android.os.Handler;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;

/**
 * Writes a resource's bytes into its cache file, in order, on the storage's thread.
 */
public class ResourceWriter {

    public interface ResourceWriterListener {
        void onWriterError(AdError error);
    }

    public final Handler handler;
    public final RandomAccessFile file;
    public final ResourceWriterListener listener;

    public ResourceWriter(final Handler handler, final RandomAccessFile file, final ResourceWriterListener listener) {
        this.handler = handler;
        this.file = file;
        this.listener = listener;
    }

    /**
     * Runs on {@link #handler}'s thread.
     */
    public void write(final byte[] buffer, final int offset, final int length) {
        try {
            // Writes at the file's current pointer, which each write moves forward, so chunks must
            // arrive in order.
            file.write(buffer, offset, length);
        } catch (IOException e) {
            // The failure goes to the listener and nothing is thrown, so later posted writes still
            // run.
            listener.onWriterError(new AdError(DetailedErrorCode.STORAGE_FILE_WRITE_ERROR, e));
        }
    }

    /**
     * Closes the file after the writes posted before, and returns once it is closed.
     */
    public void close() {
        // The latch makes the calling thread wait for the posted close. Calling close on the
        // handler's own thread would wait forever, since the close is queued behind the task that
        // is running.
        final CountDownLatch closed = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    file.close();
                } catch (IOException e) {
                    listener.onWriterError(new AdError(DetailedErrorCode.STORAGE_FILE_WRITE_ERROR, e));
                }
                closed.countDown();
            }
        });
        try {
            closed.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and close returns, possibly before the file has
            // been closed.
            Thread.currentThread().interrupt();
        }
    }
}
