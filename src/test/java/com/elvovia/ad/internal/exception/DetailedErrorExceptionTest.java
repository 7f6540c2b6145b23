/*
 * Checks the message of DetailedErrorException. It shows the code's name, the code's own value
 * from getValue, and the value that was not recognised, which may be a number or a string. For
 * example, passing 9 ends the message with ", unknown enum value 9".
 */
package com.elvovia.ad.internal.exception;

import static org.junit.Assert.assertEquals;

import com.elvovia.ad.internal.DetailedErrorCode;

import org.junit.Test;

public class DetailedErrorExceptionTest {

    @Test
    public void message_namesTheCodeItsValueAndTheUnknownValue() {
        DetailedErrorCode code = DetailedErrorCode.LOAD_AD_ERROR_UNEXPECTED_CREATIVE_TYPE;
        assertEquals("DetailedErrorCode name LOAD_AD_ERROR_UNEXPECTED_CREATIVE_TYPE: DetailedErrorCode enum value: "
                        + code.getValue() + ", unknown enum value 9",
                new DetailedErrorException(code, 9).getMessage());
        assertEquals("DetailedErrorCode name LOAD_AD_ERROR_UNEXPECTED_CREATIVE_TYPE: DetailedErrorCode enum value: "
                        + code.getValue() + ", unknown enum value LIVE",
                new DetailedErrorException(code, "LIVE").getMessage());
    }
}
