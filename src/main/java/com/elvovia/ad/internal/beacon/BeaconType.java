package com.elvovia.ad.internal.beacon;

/**
 * The kind of player an ad's beacons report on.
 */
public enum BeaconType {
    /**
     * The first two mirror MoviePlayerType; NOT_MOVIE covers every ad that is not a movie.
     */
    PARTIAL_CACHE_PLAYER,
    FULL_CACHE_PLAYER,
    NOT_MOVIE
}
