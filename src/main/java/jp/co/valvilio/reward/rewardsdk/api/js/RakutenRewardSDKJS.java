package jp.co.valvilio.reward.rewardsdk.api.js;

import android.content.Context;

/**
 * The object that the SDK's web views add as the page's JavaScript interface.
 */
public class RakutenRewardSDKJS {

    /**
     * The context is taken but not kept.
     */
    public RakutenRewardSDKJS(Context context) {
    }
}
