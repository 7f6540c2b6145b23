package com.elvovia.ad.internal.soundstate;

/**
 * Keeps the ads' sound state; the context factory carries it.
 */
public final class SoundStateManager {
}
