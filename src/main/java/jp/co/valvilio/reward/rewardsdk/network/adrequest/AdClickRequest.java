/*
 * Turns the JSON reply of an ad click call into a BooleanState whose enabled flag follows the
 * reply's "success" field. The inherited client sends the request and reports errors, and this
 * class only reads the body.
 */
package jp.co.valvilio.reward.rewardsdk.network.adrequest;

import android.net.ParseException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.domain.entity.BooleanState;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;

public class AdClickRequest extends AdSdkHttpClient {
    /** Log Tag*/
    private static String TAG = "AdSDKClick";

    /**
     * <p>AdClick API client</p>
     * @param url
     * @param successListener
     * @param errorListener
     */
    public AdClickRequest(final String url, final AdResponseListener successListener,
                          final AdErrorListener errorListener) {
        super(url, successListener, errorListener);
    }

    @Override
    public Object parseResponse(final JSONObject jsonObject) {
        BooleanState state = new BooleanState();
        try {
            // If "success" is missing or is not a boolean, the exception is only logged and the
            // state is returned without setEnabled having been called.
            state.setEnabled(jsonObject.getBoolean("success"));
        } catch (ParseException e) {
            Log.d(TAG, "Ad SDK Click response is wrong");
        } catch (JSONException e) {
            Log.d(TAG, "Ad SDK Click response style is wrong");
        }
        return state;
    }
}
