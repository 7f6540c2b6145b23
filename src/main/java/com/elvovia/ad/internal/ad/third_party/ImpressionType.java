package com.elvovia.ad.internal.ad.third_party;

/**
 * When an impression is counted; in the order of OMID's own impression types.
 */
public enum ImpressionType {
    /**
     * Add no value in between, or the order stops matching OMID's.
     */
    DEFINED_BY_JAVASCRIPT,
    UNSPECIFIED,
    LOADED,
    BEGIN_TO_RENDER,
    ONE_PIXEL,
    VIEWABLE,
    AUDIBLE,
    OTHER
}
