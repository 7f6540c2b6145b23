package com.elvovia.ad.internal.soundstate;

/**
 * The sound state an ad is loaded with.
 */
public final class SoundState {
}
