/*
 * Reads and writes WebView cookies through CookieManager. Each setter builds a string of name,
 * value, expiry and an optional secure attribute and passes it to setCookie. setCookie stores the
 * string and then persists the store through syncCookies. In syncAppCookies, isNotLocal turns the
 * secure attribute off only for the local environment.
 */
package jp.co.valvilio.reward.rewardsdk.util.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.config.Environment;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.device.DeviceInfo;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;

public class CookieHelper {
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void setCookie(String url, String cookieString) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookieString);
        syncCookies();
    }

    public static String getCookieWithSuffix(String url) {
        String cookie = getCookie(url);
        // A cookie string such as "a=1; b=2" comes back as "a=1; b=2;", so a caller can append
        // more pairs. Null, empty or already terminated strings are returned unchanged.
        if (cookie != null && !cookie.isEmpty() && !cookie.endsWith(";")) {
            cookie = cookie.concat(";");
        }
        return cookie;
    }

    public static void setHeaderCookie(String url, Date expiryDate, boolean secure) {
        String secureFlag = secure ? "secure" : "";

        // This produces "rewardheader=true; expires=...; secure", or a string ending in "; " when
        // secure is false.
        setCookie(
                url,
                String.format(
                        "rewardheader=%s; expires=%s; %s",
                        true, DateUtils.formatCookieDate(expiryDate), secureFlag));
    }

    public static void setAppCodeCookie(String url, String appCode, Date expiryDate, boolean secure)
            throws UnsupportedEncodingException {

        String secureFlag = secure ? "secure" : "";

        // The app code is URL-encoded in UTF-8 so that characters such as ';' or spaces cannot
        // split the cookie: "a b;c" becomes "a+b%3Bc".
        setCookie(
                url,
                String.format(
                        "appCode=%s; expires=%s; %s",
                        URLEncoder.encode(appCode, "UTF-8"),
                        DateUtils.formatCookieDate(expiryDate),
                        secureFlag));
    }

    private static void setAdIdCookie(String url, String adid, Date expiryDate, boolean secure) {
        String secureFlag = secure ? "secure" : "";
        setCookie(
                url,
                String.format(
                        "rewardadid=%s; expires=%s; %s",
                        adid, DateUtils.formatCookieDate(expiryDate), secureFlag));
    }

    // stores the advertising id of the device in a cookie for the reward host
    public static void syncAppCookies(Context context) {
        String adid = DeviceInfo.getAdvertisingId(context);
        // Without an advertising id, nothing is written and any earlier cookie is left as it was.
        if (adid != null && !adid.isEmpty()) {
            String host = RewardConfig.getInstance().getValue("rewardhost");
            Date today = new Date();
            setAdIdCookie(host, adid, DateUtils.addOneYear(today), isNotLocal());
        }
    }

    /*
     * Looks for "rpga" literally among the cookie names and values stored for the host.
     */
    public static boolean hasRpgaCookie(String host) {
        return CookieHelper.hasCookieValue(host, "rpga");
    }

    public static boolean hasCookieValue(String host, String expected) {

        String cookieString = getCookie(host);
        if (cookieString == null) {
            return false;
        }

        String[] cookies = cookieString.split(";");

        for (String cookie : cookies) {
            // Each pair is split on '=' and every part is compared, so the expected text can match
            // a name or a whole value. With "x=rpga; y=2", expected "rpga" returns true.
            String[] keyValue = cookie.trim().split("=");

            for (String value : keyValue) {
                if (value.equals(expected)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void expireRpgaCookie(String url, boolean secure) {
        Calendar cal = Calendar.getInstance();
        // An expiry one day in the past makes the cookie manager drop the cookie instead of
        // keeping an empty value.
        cal.add(Calendar.DATE, -1);
        String cookieString =
                String.format(
                        "rpga=%s; expires=%s; %s",
                        "", DateUtils.formatCookieDate(cal.getTime()), secure ? "secure" : "");

        setCookie(url, cookieString);
    }

    public static boolean isNotLocal() {
        return RewardConfig.getInstance().getEnvironment() != Environment.LOCAL;
    }

    public static void syncCookies() {
        // Before Lollipop, cookies are persisted through CookieSyncManager, whose getInstance
        // needs createInstance to have run first. Later versions flush CookieManager directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
}
