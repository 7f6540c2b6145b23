package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.omid.OmidState;

/**
 * The OM SDK's version, OMID's state and the partner name.
 */
public final class OmidInfo {
    /**
     * Fixed at construction; a changed OMID state needs a new OmidInfo.
     */
    public final String version;
    public final OmidState state;
    public final String partnerName;

    public OmidInfo(String version, OmidState state, String partnerName) {
        this.version = version;
        this.state = state;
        this.partnerName = partnerName;
    }
}
