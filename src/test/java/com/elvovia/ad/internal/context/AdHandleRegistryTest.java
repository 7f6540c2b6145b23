/*
 * Checks that AdHandleRegistry allows an ad no more active handles than the ad's limit; here the
 * Ad constructor's second argument is 2. Another ad keeps a separate count, and a handle marked
 * inactive frees its slot.
 */
package com.elvovia.ad.internal.context;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.Ad;

import org.junit.Test;

import java.util.Collections;

public class AdHandleRegistryTest {

    private static Ad ad(String adId) {
        return new Ad(adId, 2, CreativeType.NOT_MOVIE, null, Collections.emptyList(), null, null,
                Collections.emptyMap(), null);
    }

    @Test
    public void createHandle_givesAtMostMaxHandleCountActiveHandlesPerAd() {
        AdHandleRegistry registry = new AdHandleRegistry();
        Ad ad = ad("ad-1");
        AdHandle first = registry.createHandle(ad);
        assertNotNull(first);
        assertNotNull(registry.createHandle(ad));
        // A third handle for the same ad is refused, with null rather than an exception, because
        // two are already active.
        assertNull(registry.createHandle(ad));
        // Another ad has its own count.
        assertNotNull(registry.createHandle(ad("ad-2")));
        // A handle no longer active does not count.
        first.isActive = false;
        // Deactivating one handle frees exactly one slot; the next request is refused again.
        assertNotNull(registry.createHandle(ad));
        assertNull(registry.createHandle(ad));
    }
}
