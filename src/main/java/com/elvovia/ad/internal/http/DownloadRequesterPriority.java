package com.elvovia.ad.internal.http;

/**
 * Why an ad's resources are downloaded, from the least to the most urgent: the ad may be shown,
 * its context is being loaded, it is playing.
 */
public enum DownloadRequesterPriority {
    /**
     * When adding a value, keep this least-to-most order of urgency.
     */
    DEFAULT,
    LOADED,
    PLAYING
}
