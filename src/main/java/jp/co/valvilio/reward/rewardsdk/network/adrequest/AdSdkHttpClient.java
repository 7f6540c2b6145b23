package jp.co.valvilio.reward.rewardsdk.network.adrequest;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;
import jp.co.valvilio.reward.rewardsdk.network.client.ApiClient;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiRequestListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.task.ApiRequestTask;

/**
 * Base for ad SDK requests. It runs each request on a background task and reports back through one
 * success listener and one error listener.
 */
public abstract class AdSdkHttpClient extends ApiClient implements
        ApiRequestListener {
    /** Error listener*/
    protected AdErrorListener errorListener;
    /** Success listener*/
    protected AdResponseListener successListener;

    /**
     * <p>AdSdk HTTP client</p>
     * @param url
     * @param errorListener
     */
    public AdSdkHttpClient(final String url, final AdErrorListener errorListener) {
        super(url);
        this.errorListener = errorListener;
    }

    /**
     * <p>AdSdk HTTP client</p>
     * @param url
     * @param successListener
     * @param errorListener
     */
    public AdSdkHttpClient(final String url, final AdResponseListener successListener,
                           final AdErrorListener errorListener) {
        // The two-argument constructor leaves successListener null, so a client built that way
        // never reports a success.
        this(url, errorListener);
        this.successListener = successListener;
    }

    /**
     * Parse Http Response
     * @param jsonObject json object
     * @return parse object
     */
    public abstract Object parseResponse(JSONObject jsonObject);

    /**
     * Request failed callback
     * @param statusCode status code
     * @param message response message
     */
    @Override
    public void onFailure(int statusCode, String message) {
        // Transport failures and unparsable bodies both go through handleError, so the error
        // listener hears about either kind.
        handleError(statusCode, message);
    }

    /**
     * <p>Request HTTP client</p>
     * @param url
     * @param httpMethod
     * @param params
     */
    public void request(final String url, final HttpMethod httpMethod,
                           final  Map<String, String> params) {
        try {
            // A malformed URL is only logged. No task starts and neither listener is called, so
            // the caller gets no callback at all.
            URL realUrl = new URL(url);
            ApiRequestTask task = new ApiRequestTask(realUrl, httpMethod, params, this);
            // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queueing on
            // AsyncTask's serial default.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }

    }

    /**
     * <p>Request HTTP client with body</p>
     * @param url
     * @param httpMethod
     * @param params
     * @param bodyParams
     */
    public void requestWithParam(final String url, final HttpMethod httpMethod,
                                    final Map<String, String> params, final String bodyParams) {
        try {
            URL realUrl = new URL(url);
            ApiRequestTask task = new ApiRequestTask(realUrl, httpMethod, params, bodyParams, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }

    }

    /**
     * <p>Response callback</p>
     * @param apiResponse
     */
    @Override
    public void onSuccess(final ApiResponse apiResponse) {
        JSONObject response;
        try {
            response = new JSONObject(apiResponse.getBody());
        } catch (JSONException e) {
            // The status is always reported as 200 here, because the request itself succeeded and
            // only the body was unreadable.
            handleError(200, "Response is not JSON");
            return;
        }
        // The listener parses the JSON with the client (CouponClient keeps one item store)
        if (successListener != null) {
            successListener.onAdSDKResponse(getRequestId(), response);
            // Clearing the listener means it is called at most once per client instance; later
            // responses on this instance are dropped.
            successListener = null;
        }
    }

    /**
     * <p>Handle Error callback</p>
     * @param statusCode
     * @param message
     */
    @Override
    public void handleError(int statusCode, String message) {
        if (errorListener != null) {
            errorListener.onAdSDKErrorResponse(getRequestId(), new SdkException(message));
        }
        // The listener is cleared whether or not it was set, so a client reports at most one
        // error.
        errorListener = null;
    }
}
