package com.elvovia.ad.internal;

/**
 * A view that covers an ad, handed along with the load parameters.
 */
public final class ObstructionInfo {
}
