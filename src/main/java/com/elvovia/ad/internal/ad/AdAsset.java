package com.elvovia.ad.internal.ad;

/**
 * The asset an ad is shown from; download requests carry it along with the ad's resources.
 */
public final class AdAsset {
}
