package com.elvovia.ad.internal.media_config;

/**
 * The media config's switches: whether ads are verified through OMID, and the key of the OMID JS library.
 */
public final class MediaConfigFlags {
    public final boolean omidEnabled;
    public final String omidJsKey;

    /**
     * Both are kept as given; nothing here checks omidJsKey against omidEnabled.
     */
    public MediaConfigFlags(boolean omidEnabled, String omidJsKey) {
        this.omidEnabled = omidEnabled;
        this.omidJsKey = omidJsKey;
    }
}
