package com.elvovia.ad.internal.ad.third_party;

/**
 * A verification script: its URL, and the vendor's key and parameters where it has them.
 */
public final class VerificationResource {
    public final String url;
    public final String vendorKey;
    public final String verificationParameters;

    /**
     * A script without parameters maps to the OM SDK factory that takes only the URL.
     */
    public VerificationResource(String url, String vendorKey, String verificationParameters) {
        this.url = url;
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
    }
}
