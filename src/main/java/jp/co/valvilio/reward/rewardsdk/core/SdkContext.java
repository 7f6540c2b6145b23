package jp.co.valvilio.reward.rewardsdk.core;

/**
 * Holds the app code that AppCodeResolver resolved from the host app.
 */
public class SdkContext {

    private static final SdkContext instance = new SdkContext();
    /**
     * Null until AppCodeResolver.getInstance runs, and null again if the manifest lacks the key.
     */
    private String appCode;

    public static SdkContext getInstance() {
        return instance;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
