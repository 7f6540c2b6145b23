package com.elvovia.ad.internal.cache;

/**
 * An ad context's hold on the cache entries of its assets.
 */
public final class AdCacheHandle {
    /**
     * Holds the map itself, so entries added later show through this handle.
     */
    public final CacheEntryMap cacheEntryMap;

    public AdCacheHandle(CacheEntryMap cacheEntryMap) {
        this.cacheEntryMap = cacheEntryMap;
    }
}
