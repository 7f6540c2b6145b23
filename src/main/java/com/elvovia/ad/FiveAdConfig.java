/*
 * Immutable holder of a single app id string, set once at construction.
 */
package com.elvovia.ad;

public class FiveAdConfig {
    public final String appId;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
