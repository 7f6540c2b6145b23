/*
 * Names the two movie players: the partial-cache one and the full-cache one.
 */
package com.elvovia.ad.internal.ad;

public enum MoviePlayerType {
    PARTIAL_CACHE_PLAYER,
    FULL_CACHE_PLAYER
}
