/*
 * A stand-in for the IAB Open Measurement SDK (OM SDK) for Android, which no registry serves.
 * It holds only the members that com.elvovia.ad.internal.omid.OmidApi reaches by reflection,
 * and keeps what they were given.
 */
package com.iab.omid.library.linecorp1.adsession;

public class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        // Works without Omid.activate, whereas the OM SDK throws.
        return new AdSession(configuration, context);
    }
}
