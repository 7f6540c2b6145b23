package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.ad.AdAsset2;

import java.util.HashMap;

/**
 * The cache entry of each asset of one ad context.
 */
public final class CacheEntryMap {
    public final HashMap<AdAsset2, CacheEntry> entries;

    public CacheEntryMap(HashMap<AdAsset2, CacheEntry> entries) {
        this.entries = entries;
    }
}
