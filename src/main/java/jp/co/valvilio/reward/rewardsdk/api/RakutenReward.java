/*
 * Process-wide single instance holding a custom user agent, the fixed SDK version string and one
 * shared user object.
 */
package jp.co.valvilio.reward.rewardsdk.api;

import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;

public class RakutenReward {

    /**
     * Created eagerly when the class loads.
     */
    private static final RakutenReward instance = new RakutenReward();
    private static final String VERSION = "1.0.0";

    /**
     * null until it is set.
     */
    private String customUserAgent;
    /**
     * The same object comes back from every getUser call, so setters on it change what every
     * caller sees.
     */
    private RakutenRewardUser user = new RakutenRewardUser();

    public static RakutenReward getInstance() {
        return instance;
    }

    public String getCustomUserAgent() {
        return customUserAgent;
    }

    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    public String getVersion() {
        return VERSION;
    }

    public RakutenRewardUser getUser() {
        return user;
    }
}
