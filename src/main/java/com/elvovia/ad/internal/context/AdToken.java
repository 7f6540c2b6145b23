package com.elvovia.ad.internal.context;

import com.elvovia.ad.FiveAdFormat;

/**
 * Names one ad request: the app, the slot and the format the ad is asked for.
 */
public final class AdToken {
    public final String requestId;
    public final String appId;
    public final String slotId;
    public final FiveAdFormat adFormat;
    public final boolean isMuted;
    public final boolean isRequestCaptivePortalTlsEnabled;

    /**
     * All fields are fixed, so another slot, format or mute setting needs a new token.
     */
    public AdToken(String requestId, String appId, String slotId, FiveAdFormat adFormat, boolean isMuted,
                   boolean isRequestCaptivePortalTlsEnabled) {
        this.requestId = requestId;
        this.appId = appId;
        this.slotId = slotId;
        this.adFormat = adFormat;
        this.isMuted = isMuted;
        this.isRequestCaptivePortalTlsEnabled = isRequestCaptivePortalTlsEnabled;
    }
}
