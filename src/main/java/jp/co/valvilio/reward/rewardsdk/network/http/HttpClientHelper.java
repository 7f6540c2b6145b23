/*
 * Opens an HttpURLConnection for a URL, choosing its setup from the configured environment and the
 * URL's protocol, and returns null for a null URL. Outside the LOCAL environment, a URL whose
 * protocol is not exactly "http" is cast to HttpsURLConnection, and in STG it also gets its own
 * hostname verifier and socket factory. The connection comes back unconnected, so both task
 * classes set the method, timeouts and headers themselves before connecting.
 */
package jp.co.valvilio.reward.rewardsdk.network.http;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import jp.co.valvilio.reward.rewardsdk.config.Environment;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

public class HttpClientHelper {
    private static String TAG = "HttpClientHelper";
    public static HttpURLConnection openConnection(final URL url) throws IOException {
        if (url == null) {
            return null;
        }
        HttpURLConnection urlConnection;
        // The protocol is compared exactly, so a plain "http" URL in any environment, and any URL
        // in LOCAL, takes the else branch and is opened without a cast.
        if (RewardConfig.getInstance().getEnvironment() != Environment.LOCAL &&
                !url.getProtocol().equals("http")) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            urlConnection = httpsURLConnection;
            // The staging environment checks host names and certificates as the platform does.
            if (RewardConfig.getInstance().getEnvironment() == Environment.STG) {
                // Each call is passed to whatever default verifier is set on HttpsURLConnection at
                // the moment of verification.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                SSLContext sslContext;

                // If getInstance or init throws, only a warning is logged and the connection keeps
                // the socket factory it was opened with; no exception reaches the caller.
                try {
                    sslContext = SSLContext.getInstance("SSL");
                    // no trust managers given: the platform's default ones check the certificates
                    sslContext.init(null, null, new SecureRandom());
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    Log.w(TAG, "Failed to create SSL Context");
                }
            }
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        return urlConnection;
    }
}
