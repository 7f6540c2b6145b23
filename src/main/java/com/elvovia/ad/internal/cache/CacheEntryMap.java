package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.ad.AdResource;

import java.util.HashMap;

/**
 * The cache entry of each asset of one ad context.
 */
public final class CacheEntryMap {
    /**
     * The map handed in is kept, not copied; its keys match by URL.
     */
    public final HashMap<AdResource, CacheEntry> entries;

    public CacheEntryMap(HashMap<AdResource, CacheEntry> entries) {
        this.entries = entries;
    }
}
