package com.elvovia.ad.internal.cache;

/**
 * What to cache for an ad load; handed along with the load parameters.
 */
public final class CacheRequest {
}
