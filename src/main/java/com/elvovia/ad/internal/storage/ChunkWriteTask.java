/*
 * One pending write of a slice of a buffer, run later on the writer's handler thread so that
 * chunks land in the order they were posted.
 */
package com.elvovia.ad.internal.storage;

/**
 * Writes one received chunk; posted to the writer's handler.
 */
public class ChunkWriteTask implements Runnable {
    public final ResourceWriter writer;
    public final byte[] buffer;
    public final int offset;
    public final int length;

    public ChunkWriteTask(final ResourceWriter writer, final byte[] buffer, final int offset, final int length) {
        this.writer = writer;
        // The array is held, not copied: its contents at the moment run() executes are what gets
        // written, so it must not be refilled before then.
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void run() {
        writer.write(buffer, offset, length);
    }
}
