/*
 * Checked exception carrying only a message, for crypto failures.
 */
package jp.co.valvilio.reward.rewardsdk.exception;

public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}
