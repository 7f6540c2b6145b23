/*
 * Pairs an ad with an active flag that AdHandleRegistry counts per ad id.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;

public class AdHandle {
    public final Ad ad;
    public boolean isActive;
    public AdHandle(Ad ad) {
        this.ad = ad;
        this.isActive = true;
    }
}
