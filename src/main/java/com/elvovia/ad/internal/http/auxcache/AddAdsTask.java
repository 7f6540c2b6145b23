/*
 * Turns a batch of ads into DEFAULT-priority download requests, appends them to the manager's
 * default queue and drains the queues once if anything was added. Each ad is held only weakly. Ads
 * that are already collected, or that have no downloadable non-movie asset, yield no request and
 * are skipped.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.http.DownloadRequesterPriority;
import com.elvovia.ad.internal.http.WeakAdHolder;

import java.util.List;

public class AddAdsTask implements Runnable {

    public final List<Ad> ads;
    public final AuxiliaryDownloadManager manager;

    public AddAdsTask(final AuxiliaryDownloadManager manager, final List<Ad> ads) {
        this.manager = manager;
        this.ads = ads;
    }

    @Override
    public void run() {
        boolean changed = false;
        for (final Ad ad : ads) {
            DownloadRequest req = AuxiliaryDownloadManager.createRequest(
                    manager,
                    new WeakAdHolder(ad, null, DownloadRequesterPriority.DEFAULT));
            if (req == null) {
                continue;
            }
            changed = true;
            manager.defaultQueue.requests.addLast(req);
        }
        if (changed) {
            // Some new requests added to this queue
            AuxiliaryDownloadManager.drainQueues(manager);
        }
    }

}
