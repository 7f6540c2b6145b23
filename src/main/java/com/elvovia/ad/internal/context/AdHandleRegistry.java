/*
 * Limits how many active handles may exist at once for each ad id. Handles are held only through
 * weak references, and a handle stops counting once its isActive flag is false.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.util.WeakList;

import java.lang.ref.WeakReference;

public final class AdHandleRegistry {
    public WeakList<AdHandle> handles;

    public AdHandleRegistry() {
        handles = new WeakList<>();
    }

    /**
     * Synchronized on the registry so counting and adding happen atomically, while each handle's
     * flag is read under that handle's own lock. Example: with maxHandleCount 2 and two active
     * handles for the same adId, the call returns null.
     */
    public synchronized AdHandle createHandle(Ad ad) {
        int activeHandles = 0;
        for (AdHandle handle : handles.getAll()) {
            boolean isActive = false;
            synchronized (handle) {
                if (handle.isActive) {
                    isActive = true;
                }
            }
            if (isActive) {
                if (handle.ad.adId.equals(ad.adId)) {
                    activeHandles++;
                }
            }
        }
        if (activeHandles < ad.maxHandleCount) {
            AdHandle adHandle = new AdHandle(ad);
            handles.references.add(new WeakReference<>(adHandle));
            return adHandle;
        } else {
            return null;
        }
    }
}
