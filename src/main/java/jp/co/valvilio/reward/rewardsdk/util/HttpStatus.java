/*
 * Treats only 400, 500 and 503 as errors; any other code, such as 404 or 502, returns false.
 */
package jp.co.valvilio.reward.rewardsdk.util;

public class HttpStatus {

    public static boolean isErrorStatus(int statusCode) {
        return statusCode == 400 || statusCode == 500 || statusCode == 503;
    }
}
