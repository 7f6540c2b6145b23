/*
 * Callbacks reporting a loaded ad, or a failure with message and code.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

public interface RakutenAdViewListener {
    void didReceiveAd();
    void didFailedToReceiveAd(String msg, int code);
}
