/*
 * A stand-in for the IAB Open Measurement SDK (OM SDK) for Android, which no registry serves.
 * It holds only the members that com.elvovia.ad.internal.omid.OmidApi reaches by reflection,
 * and keeps what they were given.
 */
package com.iab.omid.library.linecorp1;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.4.12-Linecorp1";
    }
}
