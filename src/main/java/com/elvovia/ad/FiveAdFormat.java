/*
 * Lists the three ad formats: custom layout, interstitial and video reward.
 */
package com.elvovia.ad;

public enum FiveAdFormat {
    CUSTOM_LAYOUT,
    INTERSTITIAL,
    VIDEO_REWARD
}
