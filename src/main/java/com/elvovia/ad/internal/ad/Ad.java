package com.elvovia.ad.internal.ad;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.third_party.ThirdPartyInfo;

import java.util.List;
import java.util.Map;

/**
 * An ad as served: its creative, the resources to download, and how it may be shown.
 */
public final class Ad {
    public final String adId;
    public final int maxHandleCount;
    public final CreativeType creativeType;
    public final MoviePlayerType playerType;
    public final List<AdResource> assets;
    public final AdResource movieAsset;
    public final AdAsset asset;
    public final Map<FiveAdFormat, FormatConfig> formatConfigs;
    public final ThirdPartyInfo thirdPartyInfo;

    /**
     * The lists and the map are kept as handed in, not copied, so later changes to them show
     * through this ad.
     */
    public Ad(String adId, int maxHandleCount, CreativeType creativeType, MoviePlayerType playerType,
              List<AdResource> assets, AdResource movieAsset, AdAsset asset,
              Map<FiveAdFormat, FormatConfig> formatConfigs, ThirdPartyInfo thirdPartyInfo) {
        this.adId = adId;
        this.maxHandleCount = maxHandleCount;
        this.creativeType = creativeType;
        this.playerType = playerType;
        this.assets = assets;
        this.movieAsset = movieAsset;
        this.asset = asset;
        this.formatConfigs = formatConfigs;
        this.thirdPartyInfo = thirdPartyInfo;
    }

    /**
     * The config for showing the ad in the format, or null when the ad has none for it.
     */
    public static FormatConfig getFormatConfig(Ad ad, FiveAdFormat adFormat) {
        // A format with no entry gives null, and callers must check for it. The ad and its
        // formatConfigs must not be null.
        return ad.formatConfigs.get(adFormat);
    }
}
