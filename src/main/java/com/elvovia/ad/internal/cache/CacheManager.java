package com.elvovia.ad.internal.cache;

/**
 * Manages the ad resource cache; the context factory carries it.
 */
public final class CacheManager {
}
