/*
 * A stand-in for the IAB Open Measurement SDK (OM SDK) for Android, which no registry serves.
 * It holds only the members that com.elvovia.ad.internal.omid.OmidApi reaches by reflection,
 * and keeps what they were given.
 */
package com.iab.omid.library.linecorp1.adsession;

public final class AdEvents {
    public final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }
}
