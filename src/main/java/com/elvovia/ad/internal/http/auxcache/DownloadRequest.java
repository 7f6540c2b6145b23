/*
 * Tracks one requester's progress through an ad's downloadable resources. dispatch consumes
 * pendingResources from front to back, and each resource handed to a download task is recorded in
 * activeResources. The ad's asset is captured once at construction, and is null if the holder's ad
 * is already gone. The remaining lists, counters and flags start empty, zero or false.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.SdkConfig;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdAsset;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.http.WeakAdHolder;
import com.elvovia.ad.internal.storage.AdStorage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadRequest {
    public final WeakAdHolder holder;
    public final AdStorage storage;
    public final SdkConfig config;
    public final AdAsset adAsset;
    public ArrayDeque<AdResource> pendingResources;
    public List<AdResource> skippedResources;
    public List<AdResource> activeResources;
    public Map<AdResource, List<String>> resourceHeaders;
    public int attempts;
    public boolean completed;

    public DownloadRequest(final WeakAdHolder holder,
                           final AdStorage storage,
                           final List<AdResource> nonMovieResources,
                           final SdkConfig config) {
        this.holder = holder;
        this.storage = storage;
        this.config = config;
        this.pendingResources = new ArrayDeque<>();
        // The deque keeps the order of nonMovieResources, so dispatch tries resources in asset
        // order.
        this.pendingResources.addAll(nonMovieResources);
        this.skippedResources = new ArrayList<>();
        this.activeResources = new ArrayList<>();
        this.resourceHeaders = null;
        this.attempts = 0;
        this.completed = false;
        Ad ad = holder.getAd();
        this.adAsset = ad != null ? ad.asset : null;
    }

}
