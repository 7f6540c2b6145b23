/*
 * Wraps an ad's third-party data, which here is only its verification config.
 */
package com.elvovia.ad.internal.ad.third_party;

public final class ThirdPartyInfo {
    public final VerificationConfig verificationConfig;

    public ThirdPartyInfo(VerificationConfig verificationConfig) {
        this.verificationConfig = verificationConfig;
    }
}
