/*
 * Base HTTP response holder that carries a status code, a message and a header map alongside the
 * inherited enabled flag. Subclasses such as ExtendedResponse add payload fields.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity.api.base;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.domain.entity.BooleanState;

public class ApiResponse extends BooleanState{

    private int statusCode;
    private String message;
    /**
     * This is null until setHeaders is called, and the map passed in is kept by reference rather
     * than copied.
     */
    private Map<String, String> headers;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void ignoreValue(String message) {
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
