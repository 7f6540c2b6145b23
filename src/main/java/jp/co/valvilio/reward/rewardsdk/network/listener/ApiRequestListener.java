/*
 * Receives a request task's outcome: the response on success, or a status code and message on
 * failure.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener;

import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;

public interface ApiRequestListener {
    void onSuccess(ApiResponse apiResponse);
    void onFailure(int statusCode, String message);
}
