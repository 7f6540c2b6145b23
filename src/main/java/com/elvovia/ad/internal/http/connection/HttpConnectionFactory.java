package com.elvovia.ad.internal.http.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections that resources are downloaded over.
 */
public class HttpConnectionFactory {

    /**
     * A malformed URL throws MalformedURLException, an IOException. A non-HTTP scheme fails the
     * cast.
     */
    public HttpURLConnection openConnection(final String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
