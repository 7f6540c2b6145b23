/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome to an
 * ApiRequestListener on the main thread. doInBackground installs an accept-all CookieManager as
 * the process-wide default while the request runs, opens the connection through HttpClientHelper,
 * writes the body for POST and reads the response. It records responseCode and cookies in fields
 * that onPostExecute reads afterwards. The returned String encodes the outcome: the body for 200,
 * an empty string for 400, and null for any other code or an I/O failure.
 */
package jp.co.valvilio.reward.rewardsdk.network.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.network.http.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpClientHelper;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiRequestListener;

public class ApiRequestTask extends AsyncTask<String, String, String> {

    private ApiRequestListener listener;
    private String body;
    private HttpMethod method;
    private URL url;
    private Map<String, String> headers;
    private List<String> cookies;
    /**
     * Stays -1 when no status was read, for example after a null URL or an exception while
     * connecting, and onFailure then receives -1.
     */
    private int responseCode = -1;

    /**
     * The constructors chain: the base one sets listener, method and URL, the next adds headers,
     * and this one adds a body that is only written for POST.
     */
    public ApiRequestTask(final URL url, HttpMethod method, Map<String, String> headers,
                   final String body, ApiRequestListener listener) {
        this(url, method, headers, listener);
        this.body = body;
    }

    public ApiRequestTask(URL url, HttpMethod method, Map<String, String> headers,
                   ApiRequestListener listener) {
        this(url, method, listener);
        this.headers = headers;
    }

    public ApiRequestTask(URL url, HttpMethod method, ApiRequestListener listener) {
        this.listener = listener;
        this.method = method;
        this.url = url;
    }

    /**
     * Reads the stream to its end and discards the bytes, with the same 8096-byte buffer size as
     * the success path.
     */
    private void drainStream(InputStream in) throws IOException {
        byte[] holder = new byte[8096];
        while (in.read(holder) > 0) {
            // do nothing
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        String responseBody = null;
        InputStream body = null;
        OutputStream os = null;
        // Saved before the swap so the finally block can put back the previous default, even when
        // the request fails.
        CookieHandler originalCookieHandler = CookieManager.getDefault();

        try {
            // We are enabling cookies by default.
            CookieManager manager = new CookieManager();
            manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // The default handler is process-wide, so until the finally block restores it this
            // manager also applies to connections opened elsewhere in the process.
            CookieManager.setDefault(manager);
            urlConnection = HttpClientHelper.openConnection(url);

            // Only a null URL gives a null connection; returning null here makes onPostExecute
            // report "Connection failed" with code -1.
            if (urlConnection == null) {
                return null;
            }

            // Method, timeouts and headers must be set before the body is written or connect is
            // called. Both timeouts are 8000 ms. Caller headers are applied after "Connection:
            // close", so a header with that key replaces it.
            urlConnection.setRequestMethod(method.getValue());
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setRequestProperty("Connection", "close");
            if (headers != null) {
                for (Map.Entry<String, String> header: headers.entrySet()) {
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // For POST, getOutputStream opens the connection itself, so connect is only called for
            // other methods; a POST with a null body sends nothing, and getResponseCode then
            // connects.
            if (method == HttpMethod.POST) {
                urlConnection.setDoOutput(true);
                if (this.body != null) {
                    os = urlConnection.getOutputStream();
                    os.write(this.body.getBytes());
                    os.flush();
                }
            } else {
                urlConnection.connect();
            }
            // Blocks until the status line arrives, or the read timeout raises an IOException.
            responseCode = urlConnection.getResponseCode();
            Log.d("RakutenRewardSDK", "API response code: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                body = urlConnection.getInputStream();
                byte[] holder = new byte[8096];
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    int bytesRead;
                    while ((bytesRead = body.read(holder)) > 0) {
                        baos.write(holder, 0, bytesRead);
                    }
                    // Storing the cookies
                    final Map<String, List<String>> headerFields = urlConnection
                            .getHeaderFields();
                    // Cookies are only captured on a 200 response, and stay null if no header is
                    // stored under this exact key.
                    cookies = headerFields.get("set-cookie");
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    responseBody = new String(baos.toByteArray());
                }
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                body = urlConnection.getErrorStream();
                if (body != null) {
                    drainStream(body);
                }
                // An empty string rather than null lets onPostExecute tell a 400 from a connection
                // failure and report "Bad Request".
                responseBody = "";
            } else {
                // Any other status, such as 404 or 500, leaves responseBody null, so the listener
                // gets onFailure with that code and "Connection failed".
                body = urlConnection.getErrorStream();
                if (body != null) {
                    drainStream(body);
                }
            }
        } catch (IOException e) {
            // responseBody stays null, because in each branch it is assigned only after the last
            // read, so the listener gets onFailure with the recorded code or -1.
            Log.d("RakutenRewardSDK", "Connection failed");
        } finally {
            // putting the cookie handler back again.
            CookieManager.setDefault(originalCookieHandler);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d("RakutenRewardSDK", "OutputStream close failed");
                }
            }

            if (body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                    Log.d("RakutenRewardSDK", "InputStream close failed");
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String responseBody) {
        super.onPostExecute(responseBody);
        // The checks run in order: null first, then 400 with the empty string, then success. Any
        // other non-null body therefore counts as success.
        if (responseBody == null) {
            if (listener != null) {
                listener.onFailure(responseCode,
                        "Connection failed");
            }
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST && listener != null) {
            listener.onFailure(HttpURLConnection.HTTP_BAD_REQUEST,
                       "Bad Request");
        } else if (listener != null) {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.setCookies(cookies);
            apiResponse.setUrl(url);
            apiResponse.setBody(responseBody);
            listener.onSuccess(apiResponse);
        }
        // Cleared after one delivery so the task keeps no reference to the listener.
        listener = null;
    }
}
