package com.elvovia.ad.internal.ad;

/**
 * A downloadable resource of an ad, known by its URL.
 */
public final class AdResource {
    public final String url;

    public AdResource(String url) {
        this.url = url;
    }

    /**
     * Equality and hashing go by URL alone, so two resources with one URL are a single cache key.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof AdResource && url.equals(((AdResource) other).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
