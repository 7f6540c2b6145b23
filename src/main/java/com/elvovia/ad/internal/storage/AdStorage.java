/*
 * Maps each ad resource to one cache entry whose file lives in the app cache's "ad" folder and
 * whose file work runs on one shared background thread. getCacheEntry takes the lock and makes an
 * entry on the first request; later requests for an equal resource get that same entry.
 */
package com.elvovia.ad.internal.storage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.cache.CacheEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * The ad resources stored in the app's cache directory: one {@link CacheEntry} per resource,
 * whose file work runs on the storage's own thread.
 */
public class AdStorage {
    public final Object lock;
    public final File directory;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public final HashMap<AdResource, CacheEntry> entries; // guarded by lock

    public AdStorage(final Context context) {
        this.lock = new Object();
        this.directory = new File(context.getCacheDir(), "ad");
        this.directory.mkdirs();
        this.entries = new HashMap<>();
        this.handlerThread = new HandlerThread("AdStorage");
        // The thread is started before its looper is read, because getLooper on a thread that has
        // not started returns null.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    public CacheEntry getCacheEntry(final AdResource resource) {
        synchronized (lock) {
            return getCacheEntryLocked(resource);
        }
    }

    /**
     * The caller holds {@link #lock}.
     */
    public CacheEntry getCacheEntryLocked(final AdResource resource) {
        CacheEntry entry = entries.get(resource);
        if (entry == null) {
            // A name-based UUID of the URL's UTF-8 bytes, so the same URL always maps to the same
            // file name, across app runs too.
            final String name = UUID.nameUUIDFromBytes(resource.url.getBytes(StandardCharsets.UTF_8)).toString();
            // Every entry shares the one handler, so all file work is queued on a single thread.
            entry = new CacheEntry(new File(directory, name), handler);
            entries.put(resource, entry);
        }
        return entry;
    }
}
