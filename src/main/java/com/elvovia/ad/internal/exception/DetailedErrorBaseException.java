/*
 * A checked exception that carries a detailed error code beside the usual message and cause, which
 * it passes straight to Exception.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.DetailedErrorCode;

/**
 * Base of the exceptions that bear a {@link DetailedErrorCode}.
 */
public class DetailedErrorBaseException extends Exception {
    public final DetailedErrorCode detailedErrorCode;

    public DetailedErrorBaseException(final DetailedErrorCode detailedErrorCode,
                                      final String message,
                                      final Throwable cause) {
        super(message, cause);
        // The code is stored as given; a null code is not rejected here.
        this.detailedErrorCode = detailedErrorCode;
    }
}
