package jp.co.valvilio.reward.rewardsdk.api;

/**
 * The app code that a host app sets in code for the ad views.
 */
public class RakutenRewardAds {

    /**
     * Static, and null until setAppCode; separate from the manifest app code that SdkContext
     * holds.
     */
    private static String appCode;

    public static String getAppCode() {
        return appCode;
    }

    public static void setAppCode(String appCode) {
        RakutenRewardAds.appCode = appCode;
    }
}
