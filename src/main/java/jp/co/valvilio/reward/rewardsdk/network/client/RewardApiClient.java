/*
 * Base for API clients that run one HTTP request on the AsyncTask thread pool and pass the parsed
 * answer, or an error, to listeners. requestWithParam starts an ApiRequestTask with this client as
 * its listener. onSuccess parses the body as JSON through the subclass's parseResponse, and every
 * failure goes through handleError. Each listener is dropped after its first call, so a client
 * delivers at most one answer and one error.
 */
package jp.co.valvilio.reward.rewardsdk.network.client;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiRequestListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.network.task.ApiRequestTask;

public abstract class RewardApiClient extends ApiClient implements ApiRequestListener {
    /** Error listener*/
    protected ApiErrorListener errorListener;
    /** Success listener*/
    protected ApiResponseListener responseListener;

    /**
     * <p>Reward API client</p>
     * @param url
     * @param responseListener
     * @param errorListener
     */
    public RewardApiClient(final String url, final ApiResponseListener responseListener,
                           final ApiErrorListener errorListener) {
        // The constructor's URL, not the one later given to requestWithParam, becomes the request
        // id passed to both listeners.
        super(url);
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    /**
     * Parse Http Response
     * @param jsonObject json object
     * @return parse object
     */
    public abstract Object parseResponse(JSONObject jsonObject);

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
            ApiRequestTask task = new ApiRequestTask(new URL(url), httpMethod, params, bodyParams, this);
            // Runs alongside other tasks rather than on AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (MalformedURLException e) {
            Log.w("RewardApiClient", "URL style is wrong");
            // A malformed URL fails at once, on the calling thread, with status -1.
            handleError(-1, "URL style is wrong");
        }
    }

    @Override
    public void onSuccess(final ApiResponse apiResponse) {
        try {
            // Only the JSONObject constructor can throw JSONException here; a body such as "[1,2]"
            // or "OK" is not an object and ends in handleError with status 200.
            Object responseObject = parseResponse(new JSONObject(apiResponse.getBody()));
            if (responseListener != null) {
                responseListener.onApiResponse(getRequestId(), responseObject);
            }
            // Cleared even when it was already null, so a second success is never delivered.
            responseListener = null;
        } catch (JSONException e) {
            handleError(200, "Response is not JSON");
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {
        handleError(statusCode, message);
    }

    @Override
    public void handleError(int statusCode, String message) {
        if (errorListener != null) {
            // Only the message reaches the listener; the status code is not passed on.
            errorListener.onApiErrorResponse(getRequestId(), new SdkException(message));
        }
        // Cleared after the first call, so later errors are not reported.
        errorListener = null;
    }
}
