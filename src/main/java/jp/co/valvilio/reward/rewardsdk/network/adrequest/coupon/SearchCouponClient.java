/*
 * A coupon client whose store is tagged "search" instead of "normal"; it inherits the parsing
 * unchanged.
 */
package jp.co.valvilio.reward.rewardsdk.network.adrequest.coupon;

import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;

public class SearchCouponClient extends CouponClient {

    /**
     * <p>Search coupon API client</p>
     * @param url
     * @param successListener
     * @param errorListener
     */
    public SearchCouponClient(final String url, final AdResponseListener successListener,
                              final AdErrorListener errorListener) {
        super(url, successListener, errorListener);
        // This runs after the parent constructor has set "normal", so this value replaces it.
        couponStore.setType("search");
    }
}
