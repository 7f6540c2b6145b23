/*
 * HTTP verbs a request can use, each holding its verb as a string.
 */
package jp.co.valvilio.reward.rewardsdk.network.http;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
