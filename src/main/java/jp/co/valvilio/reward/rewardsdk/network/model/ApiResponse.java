/*
 * Result that ApiRequestTask fills on success with the response body, the Set-Cookie values and
 * the request URL.
 */
package jp.co.valvilio.reward.rewardsdk.network.model;

import java.net.URL;
import java.util.List;

public class ApiResponse {
    private List<String> cookies;
    private String body;
    private URL url;

    public String getBaseUrl() {
        return url.getProtocol() + "://" + url.getHost();
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setUrl(final URL url) {
        this.url = url;
    }

    public void setCookies(final List<String> cookies) {
        this.cookies = cookies;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public String getBody() {
        return body;
    }
}
