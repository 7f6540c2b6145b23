/*
 * Decides whether a URL belongs to specific reward pages by comparing it with addresses built from
 * RewardConfig values. The ad, setting, point history and home checks build an expected URL from
 * the host, the API port and one path key through UrlBuilder, then require an exact string match.
 * They return false if the build throws CryptoException. The claim point and host checks use
 * prefix and substring tests instead, and return false for null.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;
import jp.co.valvilio.reward.rewardsdk.network.http.UrlBuilder;

public class UrlValidator {

    public static boolean isAdUrl (String url) {
        String expectedAdUrl;
        try {
            expectedAdUrl = new UrlBuilder()
                    .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                    .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(RewardConfig.getInstance().getValue("rewardads"))
                    .build();
        }
        catch (CryptoException e) {
            // Logged as a warning and treated as no match, so callers never see the exception.
            Log.w("URLValidation", "Ad URL is invalid");
            return false;
        }
        // Uses equals on the built URL, so a null url gives false, and an added query or trailing
        // slash also fails the match.
        return expectedAdUrl.equals(url);
    }

    public static boolean isClaimPointUrl (String url) {
        boolean validation = true;
        // Null is tested first, so the later startsWith and contains calls never run on null.
        if (url == null ||
            !url.startsWith(RewardConfig.getInstance().getValue("rewardhost"))||
            !url.contains(RewardConfig.getInstance().getValue("rewardclaimpoint"))) {
            validation = false;
        }
        return validation;
    }

    public static boolean isSettingUrl(String url) {
        String expectedSettingUrl;
        try {
            expectedSettingUrl = new UrlBuilder()
                    .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                    .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(RewardConfig.getInstance().getValue("rewardsetting"))
                    .build();
        }
        catch (CryptoException e) {
            Log.w("URLValidation", "Setting URL is invalid");
            return false;
        }
        return expectedSettingUrl.equals(url);
    }

    public static boolean isPointHistoryUrl (String url) {
        String expectedPointHistoryUrl;
        try {
            expectedPointHistoryUrl = new UrlBuilder()
                    .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                    .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(RewardConfig.getInstance().getValue("rewardpointhistory"))
                    .build();
        }
        catch (CryptoException e) {
            Log.w("URLValidation", "Point history URL is invalid");
            return false;
        }
        return expectedPointHistoryUrl.equals(url);
    }

    /**
     * Requires both the host prefix and an exact match with the built home URL.
     */
    public static boolean isRewardHomeUrl(String url) {
        String expectedRewardHomeUrl;
        try {
            expectedRewardHomeUrl = new UrlBuilder()
                    .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                    .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(RewardConfig.getInstance().getValue("rewardhomehash"))
                    .build();
        }
        catch (CryptoException e) {
            Log.w("URLValidation", "Reward home URL is invalid");
            return false;
        }
        return isRewardHostUrl(url) && expectedRewardHomeUrl.equals(url);
    }

    /**
     * Plain prefix test against the configured host; null input returns false.
     */
    public static boolean isRewardHostUrl(String url) {
        boolean validation = true;
        if(url == null ||
           !url.startsWith(RewardConfig.getInstance().getValue("rewardhost"))) {
            validation = false;
        }
        return validation;
    }
}
