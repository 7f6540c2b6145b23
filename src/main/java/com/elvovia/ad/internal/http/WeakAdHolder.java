/*
 * Holds weak references to an ad, its context or both, plus the priority of whoever asked for a
 * download, so a queued request does not keep either object alive. getAd reads the ad through the
 * context while the context is reachable and falls back to the direct reference otherwise.
 */
package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;

import java.lang.ref.WeakReference;

public class WeakAdHolder {
    public final WeakReference<Ad> adRef;
    public final WeakReference<AdContext> contextRef;
    /**
     * Fixed at construction; drainQueues checks it for PLAYING when choosing which running tasks
     * to keep.
     */
    public final DownloadRequesterPriority state;

    public WeakAdHolder(final Ad ad, final AdContext context, final DownloadRequesterPriority state) {
        this.adRef = new WeakReference<>(ad);
        this.contextRef = new WeakReference<>(context);
        this.state = state;
    }

    public static WeakAdHolder forContext(AdContext context) {
        return new WeakAdHolder(null, context, DownloadRequesterPriority.PLAYING);
    }

    /**
     * Get a strong reference or null.
     */
    public Ad getAd() {
        AdContext context = contextRef.get();
        if (context != null) {
            // While the context is alive its ad is returned even if null, so adRef is not
            // consulted at all.
            return context.ad;
        } else {
            return adRef.get();
        }
    }

    public boolean hasReference() {
        // True while either referent is alive, even when the live context's ad is null, so getAd
        // can still return null after this returns true.
        return adRef.get() != null || contextRef.get() != null;
    }
}
