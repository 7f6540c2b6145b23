/*
 * Builds URL strings for an ad API and for ad pages. The info, click and impression URLs start
 * from the reward host and API port read from RewardConfig. They then add the "ad/v2" path, one
 * endpoint segment and the appCode. The ad load URL starts instead from an ad URL the caller
 * passes in. Optional values go through addParam, so a null value is left out of the URL rather
 * than sent. Each public method declares CryptoException and passes it on to its caller.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers;

import android.net.Uri;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;
import jp.co.valvilio.reward.rewardsdk.network.http.UrlBuilder;

/**
 * Builds the URLs of the ad API (on the reward host) and of the ad pages
 */
public class RakutenAdAPIURLFactory {
    private static final String AD_API_PATH = "ad/v2";

    /**
     * Returns the builder before build so callers can append more query parameters. For example,
     * adApi("info", code) yields host, port, path ad/v2/info and appCode=code.
     */
    private static UrlBuilder adApi(String path, String appCode) {
        RewardConfig config = RewardConfig.getInstance();
        UrlBuilder builder = new UrlBuilder()
                .setBaseUrl(config.getValue("rewardhost"))
                .setPort(config.getValue("rewardapiport"))
                .addPathSegment(AD_API_PATH)
                .addPathSegment(path);
        addParam(builder, "appCode", appCode);
        return builder;
    }

    // Values that are not set stay out of the URL
    private static void addParam(UrlBuilder builder, String name, String value) {
        if (value != null) {
            builder.addQueryParam(name, value);
        }
    }

    /**
     * Any of size, locationId, adId, latitude or longitude that is null is simply omitted.
     * Coordinates arrive already formatted as strings.
     */
    public static String getAdInfoURL(String appCode, String adSize, String locationId,
                                      String advertisingId, String latitude, String longitude)
            throws CryptoException {
        UrlBuilder builder = adApi("info", appCode);
        addParam(builder, "size", adSize);
        addParam(builder, "locationId", locationId);
        addParam(builder, "adId", advertisingId);
        addParam(builder, "latitude", latitude);
        addParam(builder, "longitude", longitude);
        return builder.build();
    }

    public static String getAdLoadUrl(String adUrl, String appCode, String advertisingId,
                                      String locationId, boolean signedIn, String searchWord,
                                      Map<String, String> adParams) throws CryptoException {
        UrlBuilder builder = new UrlBuilder().setBaseUrl(adUrl);
        addParam(builder, "appCode", appCode);
        addParam(builder, "adId", advertisingId);
        addParam(builder, "locationId", locationId);
        // signIn is always present, as "true" or "false", because String.valueOf of a boolean is
        // never null.
        addParam(builder, "signIn", String.valueOf(signedIn));
        if (searchWord != null) {
            // Only searchWord is passed through Uri.encode here; every other value goes to
            // addQueryParam exactly as given.
            builder.addQueryParam("searchWord", Uri.encode(searchWord));
        }
        if (adParams != null) {
            // Extra ad parameters are appended after the fixed ones, in the map's own iteration
            // order. An entry whose value is null is skipped.
            for (Map.Entry<String, String> param : adParams.entrySet()) {
                addParam(builder, param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    /**
     * The click and impression URLs carry only appCode; any other data must travel some other way.
     */
    public static String getClickAPIURL(String appCode) throws CryptoException {
        return adApi("click", appCode).build();
    }

    public static String getImpressionAPIURL(String appCode) throws CryptoException {
        return adApi("impression", appCode).build();
    }
}
