/*
 * The two activation states that OmidManager keeps; it starts INACTIVE.
 */
package com.elvovia.ad.internal.omid;

public enum OmidState {
    INACTIVE,
    ACTIVE
}
