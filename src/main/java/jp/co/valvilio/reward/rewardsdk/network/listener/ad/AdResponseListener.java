/*
 * Callback that takes a tag string and a parsed JSONObject.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener.ad;

import org.json.JSONObject;

public interface AdResponseListener {
    void onAdSDKResponse(String tag, JSONObject jsonObject);
}
