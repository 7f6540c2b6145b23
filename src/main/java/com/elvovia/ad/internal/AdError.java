/*
 * Pairs a detailed error code with an optional message and cause. The three public constructors
 * each pass to one private constructor, which leaves the unused parts null.
 */
package com.elvovia.ad.internal;

/**
 * An error of the ad SDK: its {@link DetailedErrorCode}, with a message or the cause where there is one.
 */
public final class AdError {
    public final DetailedErrorCode detailedErrorCode;
    public final String message;
    public final Throwable cause;

    public AdError(DetailedErrorCode detailedErrorCode) {
        this(detailedErrorCode, null, null);
    }

    public AdError(DetailedErrorCode detailedErrorCode, String message) {
        this(detailedErrorCode, message, null);
    }

    public AdError(DetailedErrorCode detailedErrorCode, Throwable cause) {
        this(detailedErrorCode, null, cause);
    }

    private AdError(DetailedErrorCode detailedErrorCode, String message, Throwable cause) {
        this.detailedErrorCode = detailedErrorCode;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String toString() {
        // Renders, for example, AdError(NAME: value, message, cause), and drops the message and
        // cause parts when they are null; a null detailedErrorCode throws here.
        return "AdError(" + detailedErrorCode.name() + ": " + detailedErrorCode.getValue()
                + (message != null ? ", " + message : "")
                + (cause != null ? ", " + cause : "") + ")";
    }
}
