/*
 * Robolectric tests for AdContextFactory: token contents, the beacon type and cache map chosen for
 * each creative type, failure when a format has no config, and OMID session creation and its
 * failure reports. setUp writes a small OMID script file that the OmidManager helper points at.
 * That helper can turn the OMID flag off or on and can activate the manager. The ad helper gives
 * every ad one movie and one image resource, with a format config only for CUSTOM_LAYOUT. create
 * runs token creation, handle creation and createContext in sequence, the same path a load takes.
 */
package com.elvovia.ad.internal.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.FiveAdConfig;
import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdAsset;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.MoviePlayerType;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.third_party.ImpressionType;
import com.elvovia.ad.internal.ad.third_party.ThirdPartyInfo;
import com.elvovia.ad.internal.ad.third_party.VerificationConfig;
import com.elvovia.ad.internal.ad.third_party.VerificationResource;
import com.elvovia.ad.internal.beacon.BeaconType;
import com.elvovia.ad.internal.cache.ContextRegistry;
import com.elvovia.ad.internal.media_config.MediaConfigFlags;
import com.elvovia.ad.internal.omid.OmidApi;
import com.elvovia.ad.internal.omid.OmidJsStore;
import com.elvovia.ad.internal.omid.OmidManager;
import com.elvovia.ad.internal.omid.OmidState;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;
import com.iab.omid.library.linecorp1.adsession.AdSession;
import com.iab.omid.library.linecorp1.adsession.AdSessionConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdContextFactoryTest {
    /**
     * MOVIE is used both as one of the ad's two resources and as its movie, so the cache map still
     * holds only two entries.
     */
    private static final AdResource MOVIE = new AdResource("https://cdn.example/movie.mp4");
    private static final AdResource IMAGE = new AdResource("https://cdn.example/end.png");
    /**
     * Checked by identity, so the context must hold this exact instance rather than a copy.
     */
    private static final FormatConfig FORMAT_CONFIG = new FormatConfig();

    private Context context;
    private AdStorage storage;
    private ContextRegistry registry;
    private File jsDir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storage = new AdStorage(context);
        registry = new ContextRegistry(storage);
        jsDir = new File(context.getFilesDir(), "omid");
        jsDir.mkdirs();
        // The file name matches the script name given to MediaConfigFlags in omidManager. The
        // content "omid js" is what the session test expects to find in the session. Deleting the
        // file later triggers OMID_JS_LIB_NOT_FOUND.
        Files.write(new File(jsDir, "omsdk-v1").toPath(), "omid js".getBytes());
    }

    private OmidManager omidManager(boolean omidEnabled, boolean activate) {
        OmidManager manager = new OmidManager(
                context, new MediaConfigFlags(omidEnabled, "omsdk-v1"), new OmidJsStore(jsDir));
        if (activate) {
            // Without activate the manager stays inactive, which the failure test checks as
            // OMID_SDK_IS_NOT_ACTIVE.
            manager.activate("2.0.0");
        }
        return manager;
    }

    private AdContextFactory factory(OmidManager omidManager) {
        // "app-1" is the app id that createToken_carriesAppIdSlotAndFormat expects in the token.
        // The constructor arguments passed as null are ones these tests never use.
        return new AdContextFactory(new FiveAdConfig("app-1"), null, storage, omidManager, registry, null, null);
    }

    private static VerificationConfig verification(ImpressionType impressionType, String... urls) {
        VerificationResource[] resources = new VerificationResource[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Only the first resource gets a vendor and parameters; the others have nulls. This
            // lets the session test cover both shapes.
            resources[i] = i == 0 ? new VerificationResource(urls[i], "vendor", "params=1")
                    : new VerificationResource(urls[i], null, null);
        }
        return new VerificationConfig(Arrays.asList(resources), "https://app.example/article", impressionType);
    }

    private static Ad ad(CreativeType creativeType, MoviePlayerType playerType, VerificationConfig verification) {
        // The format config map has only CUSTOM_LAYOUT, so any other format, such as INTERSTITIAL,
        // finds no config.
        return new Ad("ad-1", 3, creativeType, playerType, Arrays.asList(MOVIE, IMAGE), MOVIE, new AdAsset(),
                Collections.singletonMap(FiveAdFormat.CUSTOM_LAYOUT, FORMAT_CONFIG),
                verification == null ? null : new ThirdPartyInfo(verification));
    }

    private Result<AdContext> create(AdContextFactory factory, Ad ad, FiveAdFormat format) {
        AdToken token = factory.createToken("slot-1", format, false, false);
        AdLoadParams params = new AdLoadParams(token, null, null, null, null, null, null, 0L);
        // Each call uses a fresh AdHandleRegistry, so a per-ad handle limit can never make
        // createHandle return null here, even when one ad is reused.
        return factory.createContext(new AdHandleRegistry().createHandle(ad), params, false);
    }

    @Test
    public void createToken_carriesAppIdSlotAndFormat() {
        AdToken token = factory(omidManager(false, false)).createToken("slot-1", FiveAdFormat.VIDEO_REWARD, true, false);
        assertEquals("app-1", token.appId);
        assertEquals("slot-1", token.slotId);
        assertEquals(FiveAdFormat.VIDEO_REWARD, token.adFormat);
    }

    @Test
    public void createContext_notMovie_cachesEachAssetAndRegistersTheMap() {
        AdContext adContext = create(factory(omidManager(false, false)),
                ad(CreativeType.NOT_MOVIE, null, null), FiveAdFormat.CUSTOM_LAYOUT).value;
        // NOT_MOVIE ads get the NOT_MOVIE beacon type even with a null player type, and without
        // verification no session is made.
        assertEquals(BeaconType.NOT_MOVIE, adContext.beaconType);
        assertSame(FORMAT_CONFIG, adContext.formatConfig);
        assertNull(adContext.omidAdSession);
        // One entry for each of the two resources, each the same object the storage returns. The
        // whole map is the only one registered in the registry.
        assertEquals(2, adContext.cacheEntryMap.entries.size());
        assertSame(storage.getCacheEntry(MOVIE), adContext.cacheEntryMap.entries.get(MOVIE));
        assertSame(storage.getCacheEntry(IMAGE), adContext.cacheEntryMap.entries.get(IMAGE));
        assertEquals(Collections.singletonList(adContext.cacheEntryMap), registry.cacheEntryMaps.getAll());
    }

    @Test
    public void createContext_movie_beaconTypeFollowsPlayerType() {
        AdContextFactory factory = factory(omidManager(false, false));
        // For movie creatives the beacon type mirrors the player type, one for one.
        assertEquals(BeaconType.PARTIAL_CACHE_PLAYER, create(factory,
                ad(CreativeType.MOVIE, MoviePlayerType.PARTIAL_CACHE_PLAYER, null), FiveAdFormat.CUSTOM_LAYOUT)
                .value.beaconType);
        assertEquals(BeaconType.FULL_CACHE_PLAYER, create(factory,
                ad(CreativeType.MOVIE, MoviePlayerType.FULL_CACHE_PLAYER, null), FiveAdFormat.CUSTOM_LAYOUT)
                .value.beaconType);
    }

    @Test
    public void createContext_formatWithoutConfig_fails() {
        Result<AdContext> result = create(factory(omidManager(false, false)),
                ad(CreativeType.NOT_MOVIE, null, null), FiveAdFormat.INTERSTITIAL);
        // A missing format config makes the result a failure carrying this detailed code, not an
        // exception.
        assertFalse(result.isSuccess);
        assertEquals(DetailedErrorCode.LOAD_AD_ERROR_FAIL_TO_GET_CONFIG_FROM_AD_TOKEN, result.error.detailedErrorCode);
    }

    private void assertContextWithoutSession(OmidManager manager, VerificationConfig verification, String report) {
        // Clears earlier logs so only those from this one create call are counted.
        ShadowLog.reset();
        AdContext adContext = create(factory(manager), ad(CreativeType.MOVIE,
                MoviePlayerType.PARTIAL_CACHE_PLAYER, verification), FiveAdFormat.CUSTOM_LAYOUT).value;
        assertNotNull(adContext);
        assertNull(adContext.omidAdSession);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OmidManager");
        // A null report means OmidManager must log nothing at all. Otherwise it must log exactly
        // once, with a message containing the report text.
        if (report == null) {
            assertTrue(logs.isEmpty());
        } else {
            assertEquals(1, logs.size());
            assertTrue(logs.get(0).msg, logs.get(0).msg.contains(report));
        }
    }

    @Test
    public void createContext_omidFailures_reportTheReasonAndMakeTheContextWithoutSession() {
        VerificationConfig viewable = verification(ImpressionType.VIEWABLE, "https://verify.example/v.js");
        // OMID turned off in the media config: no session, and silently.
        assertContextWithoutSession(omidManager(false, true), viewable, null);
        // A static flag, restored in finally so later tests see the SDK as available again.
        OmidApi.isAvailable = false;
        try {
            assertContextWithoutSession(omidManager(true, true), viewable,
                    "(VERIFICATION_NOT_SUPPORTED) for https://app.example/article: AdError(OMID_SDK_NOT_FOUND");
        } finally {
            OmidApi.isAvailable = true;
        }
        assertContextWithoutSession(omidManager(true, false), viewable,
                "(ERROR_DURING_RESOURCE_LOAD) for https://app.example/article: AdError(OMID_SDK_IS_NOT_ACTIVE");
        // The second URL has no scheme, so it is malformed. One bad resource is enough for the
        // whole session to be dropped.
        assertContextWithoutSession(omidManager(true, true),
                verification(ImpressionType.VIEWABLE, "https://verify.example/v.js", "verify.example/w.js"),
                "(VERIFICATION_RESOURCE_REJECTED) for https://app.example/article: "
                        + "AdError(OMID_VERIFICATION_URL_IS_MALFORMED");
        // Audible impressions are not supported, so a session is refused even with a valid
        // resource.
        assertContextWithoutSession(omidManager(true, true),
                verification(ImpressionType.AUDIBLE, "https://verify.example/v.js"),
                "(VERIFICATION_NOT_SUPPORTED) for https://app.example/article: "
                        + "AdError(OMID_UNSUPPORTED_IMPRESSION_TYPE");
        // Done last because setUp only recreates the file before the next test, and the earlier
        // checks in this test need it present.
        new File(jsDir, "omsdk-v1").delete();
        assertContextWithoutSession(omidManager(true, true), viewable,
                "(ERROR_DURING_RESOURCE_LOAD) for https://app.example/article: AdError(OMID_JS_LIB_NOT_FOUND");
    }

    @Test
    public void createContext_omidActive_makesSession() {
        OmidManager manager = omidManager(true, true);
        AdContextFactory factory = factory(manager);
        AdContext movie = create(factory, ad(CreativeType.MOVIE, MoviePlayerType.PARTIAL_CACHE_PLAYER,
                verification(ImpressionType.ONE_PIXEL, "https://verify.example/v.js", "https://verify.example/w.js")),
                FiveAdFormat.CUSTOM_LAYOUT).value;
        // adSession is cast to the library's AdSession so its context and configuration can be
        // inspected.
        AdSession session = (AdSession) movie.omidAdSession.adSession;
        assertEquals("omid js", session.context.omidJsScriptContent);
        assertSame(manager.partner, session.context.partner);
        // Both resources are kept, including the second one with null vendor and parameters.
        assertEquals(2, session.context.verificationScriptResources.size());
        assertEquals("https://app.example/article", session.context.contentUrl);
        AdSessionConfiguration configuration = session.configuration;
        // The four configuration fields are joined to compare them in one step. A movie creative
        // becomes VIDEO, with media events owned natively.
        assertEquals("VIDEO ONE_PIXEL NATIVE NATIVE", configuration.creativeType + " "
                + configuration.impressionType + " " + configuration.impressionOwner + " "
                + configuration.mediaEventsOwner);
        assertNotNull(movie.omidAdSession.adEvents);
        assertNotNull(movie.omidAdSession.mediaEvents);

        AdContext display = create(factory, ad(CreativeType.NOT_MOVIE, null,
                verification(ImpressionType.OTHER, "https://verify.example/v.js")), FiveAdFormat.CUSTOM_LAYOUT).value;
        configuration = ((AdSession) display.omidAdSession.adSession).configuration;
        // A display creative has no media events owner, so no MediaEvents object is created, while
        // AdEvents still is.
        assertEquals("NATIVE_DISPLAY OTHER NATIVE NONE", configuration.creativeType + " "
                + configuration.impressionType + " " + configuration.impressionOwner + " "
                + configuration.mediaEventsOwner);
        assertNotNull(display.omidAdSession.adEvents);
        assertNull(display.omidAdSession.mediaEvents);
    }

    @Test
    public void getOmidInfo_reportsVersionStateAndPartner() {
        OmidManager manager = omidManager(true, false);
        AdContextFactory factory = factory(manager);
        // The same factory reports the state live: INACTIVE before activate, ACTIVE after it.
        assertEquals(OmidState.INACTIVE, factory.getOmidInfo().state);
        manager.activate("2.0.0");
        OmidInfo info = factory.getOmidInfo();
        assertEquals(OmidState.ACTIVE, info.state);
        assertNotNull(manager.partner);
        // The version and partner name come from the OMID library's partner, which exists only
        // after activation.
        assertEquals("1.4.12-Linecorp1", info.version);
        assertEquals("Linecorp1", info.partnerName);
    }
}
