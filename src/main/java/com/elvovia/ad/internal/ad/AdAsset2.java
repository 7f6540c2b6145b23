package com.elvovia.ad.internal.ad;

/**
 * A downloadable resource of an ad, known by its URL.
 */
public final class AdAsset2 {
    public final String url;

    public AdAsset2(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdAsset2 && url.equals(((AdAsset2) other).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
