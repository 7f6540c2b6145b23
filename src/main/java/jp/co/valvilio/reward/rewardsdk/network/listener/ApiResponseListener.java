/*
 * Receives a request's id and the object parsed from its response.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener;

public interface ApiResponseListener {
    void onApiResponse(String tag, Object response);
}
