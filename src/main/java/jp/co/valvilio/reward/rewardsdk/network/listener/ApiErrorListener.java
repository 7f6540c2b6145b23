/*
 * Receives a failed request's id and its error.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener;

import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;

public interface ApiErrorListener {
    void onApiErrorResponse(String tag, SdkException e);
}
