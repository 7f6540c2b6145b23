package jp.co.valvilio.reward.rewardsdk.util;

public class StringUtils {

    public static String toUrlSafe(String value) {
        // Maps "=" to "-" and "+" to "_", so "a+b=" becomes "a_b-"; "/" is left unchanged.
        value = value.replace("=", "-");
        return value.replace("+", "_");
    }

    /**
     * Null or empty input becomes null, and input longer than 10 characters keeps only its first
     * 10; for example, 12 characters give 10.
     */
    public static String truncate(String message) {
        if(message == null || message.isEmpty()) {
            message = null;
        }
        else if(message.length() > 10) {
            message = message.substring(0, 10);
        }
        return message;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
