package com.elvovia.ad.internal.cache;

import android.os.Handler;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.storage.ResourceWriter;
import com.elvovia.ad.internal.util.Result;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One resource in the cache. Its bytes are stored in {@link #partFile} while they come in, and
 * the file becomes {@link #file} once the resource is whole.
 */
public class CacheEntry {

    public interface ResourceCacheListener {
        void onCacheRemoved();

        void onCacheError(AdError error);
    }

    public final File file;
    public final File partFile;
    public final Handler handler;

    public CacheEntry(final File file, final Handler handler) {
        this.file = file;
        // The part file sits beside the final one, e.g. "x/a.mp4" becomes "x/a.mp4.part".
        this.partFile = new File(file.getPath() + ".part");
        this.handler = handler;
    }

    /**
     * True only once the part file has been renamed; a part file alone does not count.
     */
    public boolean isCached() {
        return file.exists();
    }

    /**
     * The number of bytes stored so far.
     */
    public Result<Integer> getStoredSize() {
        // A file that does not exist has length 0, so nothing stored gives 0. The cast holds only
        // for sizes up to Integer.MAX_VALUE bytes.
        return Result.success((int) (isCached() ? file.length() : partFile.length()));
    }

    /**
     * A writer that keeps the first {@code offset} stored bytes and writes after them.
     */
    public Result<ResourceWriter> openWriter(final int offset, final ResourceWriter.ResourceWriterListener listener) {
        try {
            final RandomAccessFile out = new RandomAccessFile(partFile, "rw");
            try {
                // With 1000 bytes stored and offset 400, bytes 400 to 999 are cut off and writing
                // resumes at byte 400.
                out.setLength(offset);
                out.seek(offset);
            } catch (IOException e) {
                // Closed here so a failed resize does not leak the open file. The rethrow turns it
                // into STORAGE_FILE_OPEN_ERROR.
                out.close();
                throw e;
            }
            return Result.success(new ResourceWriter(handler, out, listener));
        } catch (IOException e) {
            return Result.failure(new AdError(DetailedErrorCode.STORAGE_FILE_OPEN_ERROR, e));
        }
    }

    /**
     * Marks the stored bytes as the whole resource; null when done.
     */
    public AdError markCached() {
        // When the rename fails, the part file stays where it was and the error names its path.
        if (!partFile.renameTo(file)) {
            return new AdError(DetailedErrorCode.STORAGE_FILE_RENAME_ERROR, partFile.getPath());
        }
        return null;
    }

    /**
     * Drops every stored byte; null when done.
     */
    public AdError remove() {
        // If the final file cannot be deleted, the part file is not tried. Either way the error
        // names the final file's path.
        if ((file.exists() && !file.delete()) || (partFile.exists() && !partFile.delete())) {
            return new AdError(DetailedErrorCode.STORAGE_FILE_REMOVE_ERROR, file.getPath());
        }
        return null;
    }
}
