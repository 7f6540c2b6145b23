package jp.co.valvilio.reward.rewardsdk.network.adrequest;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;
import jp.co.valvilio.reward.rewardsdk.network.client.ApiClient;
import jp.co.valvilio.reward.rewardsdk.network.client.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.response.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiRequestListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.task.ApiRequestTask;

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
    public void onRequestFailed(int statusCode, String message) {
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
            URL realUrl = new URL(url);
            ApiRequestTask task = new ApiRequestTask(realUrl, httpMethod, params, this);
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
    public void onResponse(final ApiResponse apiResponse) {
        JSONObject response = apiResponse.getBody();
        Object responseObject = parseResponse(response);
        if (responseObject != null && successListener != null) {
            successListener.onAdSDKResponse(getUrl(), responseObject);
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
            errorListener.onAdSDKErrorResponse(getUrl(), new SdkException(message));
        }
        errorListener = null;
    }
}
