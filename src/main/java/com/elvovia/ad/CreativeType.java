/*
 * Gives each creative type a fixed int value: MOVIE is 1 and NOT_MOVIE is 2.
 */
package com.elvovia.ad;

public enum CreativeType {
    MOVIE(1),
    NOT_MOVIE(2);

    public final int value;

    CreativeType(int value) {
        this.value = value;
    }
}
