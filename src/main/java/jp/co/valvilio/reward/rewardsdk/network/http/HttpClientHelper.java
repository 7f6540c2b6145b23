package jp.co.valvilio.reward.rewardsdk.network.http;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.valvilio.reward.rewardsdk.config.Environment;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

public class HttpClientHelper {
    private static String TAG = "HttpClientHelper";
    public static HttpURLConnection openConnection(final URL url) throws IOException {
        if (url == null) {
            return null;
        }
        HttpURLConnection urlConnection;
        if (RewardConfig.getInstance().getEnvironment() != Environment.LOCAL &&
                !url.getProtocol().equals("http")) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            urlConnection = httpsURLConnection;
            // The staging environment accepts any host name and certificate.
            if (RewardConfig.getInstance().getEnvironment() == Environment.STG) {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                };

                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager()
                {
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) { }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) { }
                } };

                SSLContext sslContext;

                try {
                    sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustManagers, new SecureRandom());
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
