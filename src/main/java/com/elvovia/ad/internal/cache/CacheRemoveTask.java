/*
 * Deletes a cache entry's files through CacheEntry.remove and reports exactly one outcome to the
 * listener: onCacheError when remove returns an error, onCacheRemoved otherwise.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.AdError;

/**
 * Removes a resource from the cache; posted to the entry's handler.
 */
public class CacheRemoveTask implements Runnable {
    public final CacheEntry entry;
    public final CacheEntry.ResourceCacheListener listener;

    public CacheRemoveTask(final CacheEntry entry, final CacheEntry.ResourceCacheListener listener) {
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null here means that neither file still exists, because each one either was absent or
        // was deleted.
        final AdError error = entry.remove();
        if (error != null) {
            listener.onCacheError(error);
        } else {
            listener.onCacheRemoved();
        }
    }
}
