package com.elvovia.ad.internal.omid;

import android.content.Context;

import com.elvovia.ad.internal.ad.third_party.VerificationConfig;

/**
 * An ad's OMID session, with the OM SDK's objects (held as Object: the OM SDK is reached by reflection).
 */
public final class OmidAdSession {
    public final Object adSession;
    public final Object adEvents;
    public final Object mediaEvents;
    public final VerificationConfig verificationConfig;
    public final Context sdkContext;
    public final OmidManager omidManager;

    /**
     * The OM SDK objects are typed Object, so this class loads without the OM SDK. Call them
     * through OmidApi's Method fields.
     */
    public OmidAdSession(Object adSession, Object adEvents, Object mediaEvents,
                         VerificationConfig verificationConfig, Context sdkContext, OmidManager omidManager) {
        this.adSession = adSession;
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
        this.verificationConfig = verificationConfig;
        this.sdkContext = sdkContext;
        this.omidManager = omidManager;
    }
}
