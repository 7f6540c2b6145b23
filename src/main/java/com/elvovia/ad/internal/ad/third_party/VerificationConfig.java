package com.elvovia.ad.internal.ad.third_party;

import java.util.List;

/**
 * What a third party needs to verify an ad through OMID.
 */
public final class VerificationConfig {
    public final List<VerificationResource> resources;
    public final String contentUrl;
    public final ImpressionType impressionType;

    /**
     * The resource list is kept as given, not copied. impressionType sets when OMID counts an
     * impression.
     */
    public VerificationConfig(
            List<VerificationResource> resources, String contentUrl, ImpressionType impressionType) {
        this.resources = resources;
        this.contentUrl = contentUrl;
        this.impressionType = impressionType;
    }
}
