/*
 * Registers a loaded ad context for background download. It builds a LOADED-priority request whose
 * holder weakly references only the context, so the ad is always read through the context. It
 * appends that request to the loaded queue and drains the queues, or does nothing if no request
 * could be built.
 */
package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.DownloadRequesterPriority;
import com.elvovia.ad.internal.http.WeakAdHolder;

public class ContextLoadTask implements Runnable {

    public final AdContext context;
    public final AuxiliaryDownloadManager manager;

    public ContextLoadTask(final AuxiliaryDownloadManager manager, final AdContext context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        final DownloadRequest req = AuxiliaryDownloadManager.createRequest(
                manager,
                new WeakAdHolder(null, context, DownloadRequesterPriority.LOADED));
        if (req == null) {
            return;
        }
        manager.loadedQueue.requests.addLast(req);
        AuxiliaryDownloadManager.drainQueues(manager);
    }

}
