package jp.co.valvilio.reward.rewardsdk.network.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;

/**
 * This helps with creating the URL
 */
public class UrlBuilder {

    /**
     * Segments keep insertion order and are written after a "/" exactly as given.
     */
    private List<String> pathSegments = new ArrayList<>();
    /**
     * A repeated name replaces the earlier value, and HashMap iteration leaves parameter order in
     * the output unspecified.
     */
    private Map<String, String> queryParams = new HashMap<>();
    private String baseUrl;
    private String port;

    /**
     * Generate final string.
     *
     * @return final string.
     * @throws CryptoException if the base URL is null
     */
    public String build() throws CryptoException {
        if (baseUrl == null) {
            throw new CryptoException("URL is null");
        }

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(baseUrl);

        if (port != null && !"".equals(port)) {
            urlBuilder.append(":").append(port);
        }

        if (!pathSegments.isEmpty()) {
            for (String pathSegment: pathSegments) {
                urlBuilder.append("/").append(pathSegment);
            }
        }

        if (!queryParams.isEmpty()) {
            urlBuilder.append("").append("?");
            for (Map.Entry<String, String> stringStringEntry : queryParams.entrySet()) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                // Names and values are written as given, so any encoding is up to the caller.
                urlBuilder.append(key).append("=").append(value).append("&");
            }
            // Drops the "&" after the last pair.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        return urlBuilder.toString();
    }

    /**
     * Add path segments
     *
     * @param pathSegment segment appended after a "/"
     * @return Self
     */
    public UrlBuilder addPathSegment(final String pathSegment) {
        pathSegments.add(pathSegment);
        return this;
    }

    /**
     * Add key value pairs for the url
     * @param name name of the query param
     * @param value value of the query param
     * @return Self
     */
    public UrlBuilder addQueryParam(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    /**
     * Set the port
     *
     * @param port Set the Port.
     * @return UrlBuilder
     */
    public UrlBuilder setPort(final String port) {
        this.port = port;
        return this;
    }

    /**
     * Set the first part of the URL. ex: https://www.host.example,
       This is the only mandatory part for URL generation.
     *
     * @return UrlBuilder
     */
    public UrlBuilder setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }
}
