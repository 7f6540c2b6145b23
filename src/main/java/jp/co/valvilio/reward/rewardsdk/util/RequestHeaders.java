/*
 * Builds HTTP header maps for SDK requests. getDefaultHeaders and getHostHeaders both go through
 * buildHeaders, which adds a cookie for a configured host, a JSON content type and, when an app
 * code is set, an app token. getAppHeaders adds only the token. Because the token embeds the
 * current timestamp, each map is built fresh and differs from call to call.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.util.Base64;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.core.SdkContext;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.util.cookie.CookieHelper;

public class RequestHeaders {

    public static Map<String, String> getDefaultHeaders () {
        return buildHeaders("rakutenurl");
    }

    private static Map<String, String> buildHeaders(String hostUrl) {
        Map<String, String> requestHeaders = new HashMap<>();
        // hostUrl is a config key, not a URL; RewardConfig resolves it to the host whose cookie is
        // attached.
        requestHeaders.put("Cookie", CookieHelper.getCookieWithSuffix(RewardConfig.getInstance().getValue(hostUrl)));
        requestHeaders.put("Content-Type", "application/json");

        String token = buildAppToken();
        if(token != null) {
            // The header is left out, rather than sent empty, when no app code is configured.
            requestHeaders.put("X-RakutenRewardApp", token);
        }
        return requestHeaders;
    }

    public static Map<String, String> getHostHeaders() {
        return buildHeaders("rewardhost");
    }

    public static Map<String, String> getAppHeaders() {
        Map<String, String> requestHeaders = new HashMap<>();
        String token = buildAppToken();
        if(token != null) {
            requestHeaders.put("X-RakutenRewardApp", token);
        }
        return requestHeaders;
    }

    // Base64 of "<app code>-<timestamp>", or null when no app code is set
    private static String buildAppToken() {
        String appCode = SdkContext.getInstance().getAppCode();
        if(appCode == null || appCode.isEmpty()) {
            return null;
        }

        Log.d("RewardSDKWeb", appCode);

        // formatTimestamp produces yyyyMMddHHmmssZ in local time, so the raw token is the app
        // code, a dash and that stamp.
        String appToken = appCode + "-" + DateUtils.formatTimestamp(new Date());
        // getBytes uses the platform default charset, and NO_WRAP keeps the encoded value on a
        // single line as a header value requires.
        appToken = Base64.encodeToString(appToken.getBytes(), Base64.NO_WRAP);
        return appToken;
    }
}
