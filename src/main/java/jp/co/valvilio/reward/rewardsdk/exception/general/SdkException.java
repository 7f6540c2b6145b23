/*
 * Checked exception that carries only a message, so callers must declare it or catch it.
 */
package jp.co.valvilio.reward.rewardsdk.exception.general;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
