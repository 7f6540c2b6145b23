/*
 * Callback that takes a tag string and the SdkException reported with it.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener.ad;

import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;

public interface AdErrorListener {
    void onAdSDKErrorResponse(String tag, SdkException e);
}
