/*
 * Bundles what one loaded ad needs while it is shown: the handle and its ad, media and format
 * configuration, the request token, a snapshot of cache entries, an optional OMID session and the
 * chosen beacon type. Every field is fixed at construction except elapsedTime, which starts at
 * zero.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.beacon.BeaconType;
import com.elvovia.ad.internal.cache.AdCacheHandle;
import com.elvovia.ad.internal.cache.CacheEntryMap;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaConfigDetail;
import com.elvovia.ad.internal.omid.OmidAdSession;

public final class AdContext {
    public final AdHandle adHandle;
    public final Ad ad;
    public final MediaConfig mediaConfig;
    public final MediaConfigDetail mediaConfigDetail;
    public final FormatConfig formatConfig;
    public final AdToken token;
    public final CacheEntryMap cacheEntryMap;
    public final AdCacheHandle cacheHandle;
    public final OmidAdSession omidAdSession;
    public final BeaconType beaconType;
    public final boolean isPrefetch;
    public long elapsedTime;

    public AdContext(
      AdHandle adHandle, MediaConfig mediaConfig,
      MediaConfigDetail mediaConfigDetail, FormatConfig formatConfig,
      AdToken token, CacheEntryMap cacheEntryMap,
      BeaconType beaconType, OmidAdSession omidAdSession, boolean isPrefetch) {
        this.adHandle = adHandle;
        // Taken from the handle so callers can reach the ad directly without going through
        // adHandle.
        this.ad = adHandle.ad;
        this.mediaConfig = mediaConfig;
        this.mediaConfigDetail = mediaConfigDetail;
        this.formatConfig = formatConfig;
        this.token = token;
        this.cacheEntryMap = cacheEntryMap;
        // Built from the same entry map that is stored in cacheEntryMap, so both fields come from
        // one snapshot.
        this.cacheHandle = new AdCacheHandle(cacheEntryMap);
        this.omidAdSession = omidAdSession;
        this.beaconType = beaconType;
        this.isPrefetch = isPrefetch;
        this.elapsedTime = 0;
    }

    /**
     * Synchronized on this context, so the read pairs with writers that update elapsedTime while
     * holding the same lock.
     */
    public synchronized long getElapsedTime() {
        return elapsedTime;
    }

}
