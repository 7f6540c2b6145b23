/*
 * Builds an exception for a DetailedErrorCode paired with an enum value that could not be
 * recognised. The message carries the code's name, its numeric value and the offending value, and
 * there is no cause. The two constructors differ only in whether the unknown value is an int or a
 * String.
 */
package com.elvovia.ad.internal.exception;

import com.elvovia.ad.internal.DetailedErrorCode;

/**
 * Exception bearing a {@link DetailedErrorCode}.
 */
public class DetailedErrorException extends DetailedErrorBaseException {

    public DetailedErrorException(final DetailedErrorCode detailedErrorCode,
                                  final int unknownEnumValue) {
        // For a code whose value is 5 and an unknown value of 42, the message ends with "enum
        // value: 5, unknown enum value 42". detailedErrorCode must be non-null because name() and
        // getValue() are called on it.
        super(detailedErrorCode, String.format(
                "DetailedErrorCode name %s: DetailedErrorCode enum value: %d, unknown enum value %d",
                detailedErrorCode.name(),
                detailedErrorCode.getValue(),
                unknownEnumValue), null);
    }

    public DetailedErrorException(final DetailedErrorCode detailedErrorCode,
                                  final String unknownEnumValue) {
        super(detailedErrorCode, String.format(
                "DetailedErrorCode name %s: DetailedErrorCode enum value: %d, unknown enum value %s",
                detailedErrorCode.name(),
                detailedErrorCode.getValue(),
                unknownEnumValue), null);
    }
}
