/*
 * Carries the inputs of one ad load: the token, media configuration and detail, obstruction list,
 * OMID info, sound state and a timestamp. AdContextFactory.createContext reads the token and both
 * media configuration fields from it when it builds an AdContext.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ObstructionInfo;
import com.elvovia.ad.internal.cache.CacheRequest;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaConfigDetail;
import com.elvovia.ad.internal.soundstate.SoundState;

import java.util.List;

public class AdLoadParams {
    public final AdToken token;
    public final MediaConfig mediaConfig;
    public final MediaConfigDetail mediaConfigDetail;
    public final List<ObstructionInfo> obstructionInfos;
    public final OmidInfo omidInfo;
    public final SoundState soundState;
    public final long timestamp;

    /**
     * Every field is final, so a set of load parameters cannot change once built; the cacheRequest
     * argument is not kept on this object.
     */
    public AdLoadParams(
            AdToken adToken, MediaConfig mediaConfig,
            MediaConfigDetail mediaConfigDetail, CacheRequest cacheRequest,
            List<ObstructionInfo> obstructionInfos, OmidInfo omidInfo,
            SoundState soundState, long timestamp) {
        this.token = adToken;
        this.mediaConfig = mediaConfig;
        this.mediaConfigDetail = mediaConfigDetail;
        this.obstructionInfos = obstructionInfos;
        this.omidInfo = omidInfo;
        this.soundState = soundState;
        this.timestamp = timestamp;
    }

}
