/*
 * Builds AdContext objects for ads that already hold a handle. createContext first tries to set up
 * an OMID measurement session through reflective OmidApi calls when the ad carries verification
 * data and OMID is enabled. Any failure there is reported to OmidManager and leaves the session
 * null, so the load continues. It then resolves the format config and beacon type, either of which
 * can fail the whole call, and snapshots cache entries for the ad's assets under the registry and
 * storage locks. createToken and getOmidInfo are independent helpers that use the shared config
 * and manager.
 */
package com.elvovia.ad.internal.context;

import android.os.Build;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.MoviePlayerType;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.third_party.ThirdPartyInfo;
import com.elvovia.ad.internal.ad.third_party.VerificationConfig;
import com.elvovia.ad.internal.ad.third_party.VerificationResource;
import com.elvovia.ad.internal.beacon.BeaconType;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheEntryMap;
import com.elvovia.ad.internal.cache.CacheManager;
import com.elvovia.ad.internal.cache.ContextRegistry;
import com.elvovia.ad.internal.media_config.MediaConfigFlags;
import com.elvovia.ad.internal.omid.OmidAdSession;
import com.elvovia.ad.internal.omid.OmidApi;
import com.elvovia.ad.internal.omid.OmidManager;
import com.elvovia.ad.internal.omid.OmidManager.VerificationErrorReason;
import com.elvovia.ad.internal.omid.OmidState;
import com.elvovia.ad.internal.soundstate.SoundStateManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Dispatcher;
import com.elvovia.ad.internal.util.Result;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AdContextFactory {
    public final FiveAdConfig adConfig;
    public final CacheManager cacheManager;
    public final AdStorage adStorage;
    public final OmidManager omidManager;
    public final ContextRegistry contextRegistry;
    public final Dispatcher dispatcher;
    public final SoundStateManager soundStateManager;

    /**
     * Each call draws a fresh random UUID, so tokens for the same slot and format are told apart
     * by their id; the app id comes from the shared config.
     */
    public AdToken createToken(
            String slotId, FiveAdFormat adFormat, boolean isMuted,
            boolean isRequestCaptivePortalTlsEnabled) {
        return new AdToken(
                UUID.randomUUID().toString(), adConfig.appId, slotId, adFormat, isMuted,
                isRequestCaptivePortalTlsEnabled);
    }

    /**
     * The result fails only for a missing format config or an unexpected creative type; OMID
     * problems are reported and do not fail the result.
     */
    public Result<AdContext> createContext(
      AdHandle adHandle, AdLoadParams adLoadParams, boolean isPrefetch) {

        OmidAdSession omidAdSession = null;
        ThirdPartyInfo thirdPartyInfo = adHandle.ad.thirdPartyInfo;
        VerificationConfig verificationConfig;
        MediaConfigFlags omidConfig;
        // Labelled block: every break leaves omidAdSession null and falls through to the rest of
        // context creation.
        createOmidSession:
        if (thirdPartyInfo != null && (verificationConfig = thirdPartyInfo.verificationConfig) != null
                && (omidConfig = omidManager.omidConfig) != null && omidConfig.omidEnabled) {
            if (!OmidApi.isAvailable) {
                omidManager.reportVerificationFailure(VerificationErrorReason.VERIFICATION_NOT_SUPPORTED,
                        verificationConfig, new AdError(DetailedErrorCode.OMID_SDK_NOT_FOUND));
                break createOmidSession;
            }
            OmidState omidState;
            // Read under stateLock so the check sees a consistent value; the lock is released
            // before any further OMID calls.
            synchronized (omidManager.stateLock) {
                omidState = omidManager.state;
            }
            if (omidState != OmidState.ACTIVE) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, new AdError(DetailedErrorCode.OMID_SDK_IS_NOT_ACTIVE));
                break createOmidSession;
            }
            // The OMID script text is loaded from the JS store by the configured key; a null
            // result is reported as a missing library.
            String omidJs = omidManager.omidJsStore.load(omidManager.omidConfig.omidJsKey);
            if (omidJs == null) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, new AdError(DetailedErrorCode.OMID_JS_LIB_NOT_FOUND));
                break createOmidSession;
            }
            Object partner = omidManager.partner;
            if (partner == null) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, new AdError(DetailedErrorCode.OMID_PARTNER_OBJECT_NOT_FOUND));
                break createOmidSession;
            }

            // Converts each verification resource into an OMID script resource; one bad resource
            // abandons the whole session rather than being skipped.
            List<Object> scriptResources = new ArrayList<>();
            for (VerificationResource resource : verificationConfig.resources) {
                URL url;
                try {
                    // The java.net.URL constructor throws MalformedURLException for an unknown
                    // protocol or an unparsable string.
                    url = new URL(resource.url);
                } catch (MalformedURLException exception) {
                    omidManager.reportVerificationFailure(VerificationErrorReason.VERIFICATION_RESOURCE_REJECTED,
                            verificationConfig,
                            new AdError(DetailedErrorCode.OMID_VERIFICATION_URL_IS_MALFORMED, exception));
                    break createOmidSession;
                }
                String vendorKey = resource.vendorKey;
                String verificationParameters;
                Result<?> scriptResourceResult;
                // The variant with parameters is used only when both vendorKey and
                // verificationParameters are non-null; having just one of them falls back to the
                // URL-only variant.
                if (vendorKey != null && (verificationParameters = resource.verificationParameters) != null) {
                    scriptResourceResult = OmidApi.invoke(
                            OmidApi.createVerificationResourceWithParametersMethod,
                            OmidApi.verificationScriptResourceClass, null, vendorKey, url, verificationParameters);
                } else {
                    scriptResourceResult = OmidApi.invoke(
                            OmidApi.createVerificationResourceWithoutParametersMethod,
                            OmidApi.verificationScriptResourceClass, null, url);
                }
                if (!scriptResourceResult.isSuccess) {
                    omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                            verificationConfig, scriptResourceResult.error);
                    break createOmidSession;
                }
                scriptResources.add(scriptResourceResult.value);
            }

            // The session context combines the partner object, the script text and every resource
            // collected above, plus the config's content URL.
            Result<?> contextResult = OmidApi.invoke(
                    OmidApi.createNativeAdSessionContextMethod, OmidApi.adSessionContextClass, null,
                    partner, omidJs, scriptResources, verificationConfig.contentUrl, null);
            if (!contextResult.isSuccess) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, contextResult.error);
                break createOmidSession;
            }
            Object adSessionContext = contextResult.value;

            // Only these impression types can be passed on to OMID.
            Object impressionType;
            // Chosen by ordinal, so reordering the impression type enum changes which values pass;
            // only ordinals 4, 5 and 7 map to an OMID impression type, and any other ordinal, for
            // example 6, is reported as not supported.
            switch (verificationConfig.impressionType.ordinal()) {
                case 4:
                    impressionType = OmidApi.impressionTypeOnePixel;
                    break;
                case 5:
                    impressionType = OmidApi.impressionTypeViewable;
                    break;
                case 7:
                    impressionType = OmidApi.impressionTypeOther;
                    break;
                default:
                    omidManager.reportVerificationFailure(VerificationErrorReason.VERIFICATION_NOT_SUPPORTED,
                            verificationConfig, new AdError(DetailedErrorCode.OMID_UNSUPPORTED_IMPRESSION_TYPE));
                    break createOmidSession;
            }

            Result<?> configurationResult;
            // Movies pass ownerNative for both owner arguments while other ads pass ownerNone for
            // the second, which matches that only movies get media events below.
            switch (adHandle.ad.creativeType) {
                case MOVIE:
                    configurationResult = OmidApi.createAdSessionConfiguration(
                            OmidApi.creativeTypeVideo, impressionType, OmidApi.ownerNative,
                            OmidApi.ownerNative, false);
                    break;
                case NOT_MOVIE:
                    configurationResult = OmidApi.createAdSessionConfiguration(
                            OmidApi.creativeTypeDisplay, impressionType, OmidApi.ownerNative,
                            OmidApi.ownerNone, false);
                    break;
                default:
                    omidManager.reportVerificationFailure(VerificationErrorReason.VERIFICATION_NOT_SUPPORTED,
                            verificationConfig, new AdError(DetailedErrorCode.OMID_UNSUPPORTED_CREATIVE_TYPE));
                    break createOmidSession;
            }
            if (!configurationResult.isSuccess) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, configurationResult.error);
                break createOmidSession;
            }

            Result<?> sessionResult = OmidApi.invoke(
                    OmidApi.createAdSessionMethod, OmidApi.adSessionClass, null,
                    configurationResult.value, adSessionContext);
            if (!sessionResult.isSuccess) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, sessionResult.error);
                break createOmidSession;
            }
            Object adSession = sessionResult.value;

            Result<?> adEventsResult = OmidApi.invoke(
                    OmidApi.createAdEventsMethod, OmidApi.adEventsClass, null, adSession);
            if (!adEventsResult.isSuccess) {
                omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                        verificationConfig, adEventsResult.error);
                break createOmidSession;
            }

            Object mediaEvents = null;
            // Media events are created only for movies; for other creatives the session receives a
            // null mediaEvents.
            if (adHandle.ad.creativeType == CreativeType.MOVIE) {
                Result<?> mediaEventsResult = OmidApi.invoke(
                        OmidApi.createMediaEventsMethod, OmidApi.mediaEventsClass, null, adSession);
                if (!mediaEventsResult.isSuccess) {
                    omidManager.reportVerificationFailure(VerificationErrorReason.ERROR_DURING_RESOURCE_LOAD,
                            verificationConfig, mediaEventsResult.error);
                    break createOmidSession;
                }
                mediaEvents = mediaEventsResult.value;
            }
            // Reached only when every reflective step above succeeded.
            omidAdSession = new OmidAdSession(adSession, adEventsResult.value, mediaEvents,
                    verificationConfig, omidManager.sdkContext, omidManager);
        }

        // Looked up for the token's format; a null here fails the load whatever the outcome of the
        // OMID block.
        FormatConfig formatConfig = Ad.getFormatConfig(adHandle.ad, adLoadParams.token.adFormat);
        if (formatConfig == null) {
            return Result.failure(new AdError(
                    DetailedErrorCode.LOAD_AD_ERROR_FAIL_TO_GET_CONFIG_FROM_AD_TOKEN));
        }

        BeaconType beaconType;
        // Example: a movie whose playerType is PARTIAL_CACHE_PLAYER gets
        // BeaconType.PARTIAL_CACHE_PLAYER on API 16 or later but FULL_CACHE_PLAYER on API 15; any
        // other player type always gets FULL_CACHE_PLAYER.
        switch (adHandle.ad.creativeType) {
            case MOVIE:
                // if it's a movie ad, decide what type of movie player we are going to use.
                // Some android versions don't support the partial cache movie player, so we need
                // to check that before we choose which one to use.
                if (adHandle.ad.playerType == MoviePlayerType.PARTIAL_CACHE_PLAYER &&
                        (Build.VERSION.SDK_INT >= 16)) {
                    beaconType = BeaconType.PARTIAL_CACHE_PLAYER;
                } else {
                    beaconType = BeaconType.FULL_CACHE_PLAYER;
                }
                break;
            case NOT_MOVIE:
                beaconType = BeaconType.NOT_MOVIE;
                break;
            default:
                // The error text carries the creative type's value so the unexpected case can be
                // identified.
                return Result.failure(new AdError(
                    DetailedErrorCode.LOAD_AD_ERROR_UNEXPECTED_CREATIVE_TYPE, "CreativeType: " +
                            adHandle.ad.creativeType.value));
        }

        List<AdResource> assets = adHandle.ad.assets;
        CacheEntryMap cacheEntryMap;
        // Locks the registry and then storage in that order; other code that takes both locks
        // should keep the same order to avoid deadlock.
        synchronized (contextRegistry) {
            AdStorage storage = contextRegistry.storage;
            HashMap<AdResource, CacheEntry> entries;
            synchronized (storage.lock) {
                entries = new HashMap<>();
                // Snapshots each asset's current cache entry; assets that are equal as map keys
                // share one entry.
                for (AdResource asset : assets) {
                    entries.put(asset, storage.getCacheEntry(asset));
                }
            }
            cacheEntryMap = new CacheEntryMap(entries);
            // Registered through a weak reference, so the registry can track live maps without
            // keeping a map alive after its context is gone.
            contextRegistry.cacheEntryMaps.references.add(new WeakReference<>(cacheEntryMap));
        }

        AdContext adContext = new AdContext(
                adHandle, adLoadParams.mediaConfig, adLoadParams.mediaConfigDetail, formatConfig,
                adLoadParams.token, cacheEntryMap, beaconType, omidAdSession, isPrefetch);

        return Result.success(adContext);
    }

    public AdContextFactory(
            FiveAdConfig adConfig,
            CacheManager cacheManager,
            AdStorage adStorage,
            OmidManager omidManager,
            ContextRegistry contextRegistry,
            Dispatcher dispatcher,
            SoundStateManager soundStateManager) {
        this.adConfig = adConfig;
        this.cacheManager = cacheManager;
        this.adStorage = adStorage;
        this.omidManager = omidManager;
        this.contextRegistry = contextRegistry;
        this.dispatcher = dispatcher;
        this.soundStateManager = soundStateManager;
    }

    /**
     * omidVersion stays null when the reflective version call fails; the state is read under
     * stateLock as in createContext.
     */
    public final OmidInfo getOmidInfo() {
        String omidVersion = null;
        Result<?> versionResult = OmidApi.invoke(OmidApi.getVersionMethod, String.class, null, new Object[0]);
        if (versionResult.isSuccess) {
            omidVersion = (String) versionResult.value;
        }
        OmidState omidState;
        synchronized (omidManager.stateLock) {
            omidState = omidManager.state;
        }
        return new OmidInfo(omidVersion, omidState, "Linecorp1");
    }

}
