package jp.co.valvilio.reward.rewardsdk.network.adrequest.info;

import android.net.ParseException;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.domain.entity.api.ExtendedResponse;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.AdSdkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad info response into an ExtendedResponse. An ad type of -1 means there is no usable
 * ad.
 */
public class AdInfoClient extends AdSdkHttpClient {
    /** Log Tag*/
    private static String TAG = "AdSDKInfoClientV2";

    /**
     * AdInfo API client
     * @param url
     * @param successListener
     * @param errorListener
     */
    public AdInfoClient(final String url, final AdResponseListener successListener,
                        final AdErrorListener errorListener) {
        super(url, successListener, errorListener);
    }

    /**
     * Parse Http Response
     * @param response json object
     * @return parse object
     */
    @Override
    public Object parseResponse(final JSONObject response) {
        ExtendedResponse extendedResponse = new ExtendedResponse();
        try {
            // When "success" is false, nothing else is read and the ad type is left as the entity
            // sets it.
            extendedResponse.setEnabled(response.getBoolean("success"));
            if (extendedResponse.isEnabled()) {
                // Set before reading content, so a missing content or typeId leaves the type at
                // -1.
                extendedResponse.setAdType(-1);
                if (response.isNull("content")) {
                    return extendedResponse;
                }
                JSONObject content = response.getJSONObject("content");
                Map<String, String> params = new HashMap<>();
                if (!content.isNull("typeId")) {
                    extendedResponse.setAdType(content.getInt("typeId"));
                }
                if (!content.isNull("size")) {
                    extendedResponse.setSize(content.getString("size"));
                }
                if (!content.isNull("url")) {
                    extendedResponse.setAdUrl(content.getString("url"));
                }
                if (!content.isNull("params")) {
                    JSONObject jsonParams = content.getJSONObject("params");
                    Iterator<String> keys = jsonParams.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Non-string values are coerced to their text form. The loop keeps the
                        // keys in the order the JSON object iterates them.
                        String value = jsonParams.getString(key);
                        params.put(key, value);
                    }
                }
                // An empty map is set when "params" is absent. On any exception this line is
                // skipped, but fields already set stay set.
                extendedResponse.setAdParams(params);
            }
        } catch (ParseException e) {
            // Any parse error forces -1, even if a valid typeId was read before the failure.
            extendedResponse.setAdType(-1);
            Log.d(TAG, "Ad info style is wrong");
        } catch (JSONException e) {
            extendedResponse.setAdType(-1);
            Log.d(TAG, "Ad info son style is wrong");
        }
        return extendedResponse;
    }
}
