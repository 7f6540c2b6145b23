/*
 * Parses the reply to a present UI log call into a boxed Boolean taken from its "success" field.
 * Requesting and error reporting come from the inherited reward client.
 */
package jp.co.valvilio.reward.rewardsdk.network.presentlog;

import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.network.client.RewardApiClient;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentUiLogClient extends RewardApiClient {

    public PresentUiLogClient(String url, ApiResponseListener requestListener, ApiErrorListener errorListener) {
        super(url, requestListener, errorListener);
    }

    @Override
    public Object parseResponse(final JSONObject jsonObject) {
        // The result stays false when "success" is missing or is not a boolean, so a malformed
        // reply reads the same as a reported failure.
        boolean result = false;
        try {
            result = jsonObject.getBoolean("success");
        } catch (JSONException e) {
            Log.d("RPGPresentUILogClient", "Present UI log response json style is wrong");
        }
        return result;
    }
}
