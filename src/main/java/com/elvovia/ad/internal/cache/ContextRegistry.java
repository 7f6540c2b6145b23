package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.WeakList;

/**
 * The storage, and the cache entry maps of the ad contexts made over it.
 */
public final class ContextRegistry {
    public final AdStorage storage;
    public final WeakList<CacheEntryMap> cacheEntryMaps;

    public ContextRegistry(AdStorage storage) {
        this.storage = storage;
        // Every registry starts with a list of its own, and that list is empty.
        this.cacheEntryMaps = new WeakList<>();
    }
}
