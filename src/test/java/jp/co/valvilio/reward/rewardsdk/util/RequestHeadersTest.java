package jp.co.valvilio.reward.rewardsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.app.AppCodeResolver;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.util.cookie.CookieHelper;

@RunWith(RobolectricTestRunner.class)
public class RequestHeadersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headersCarryHostCookiesJsonTypeAndAppToken() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("jp.co.valvilio.reward.rewardsdk.appcode", "APP1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Called after the meta-data is written so the resolver can pick up APP1 for the token.
        AppCodeResolver.getInstance(app);
        CookieHelper.setCookie("http://127.0.0.1", "rpga=host1");
        CookieHelper.setCookie("http://localhost", "Rz=web1");

        Map<String, String> host = RequestHeaders.getHostHeaders();
        // Cookies come back as name=value followed by a semicolon.
        assertEquals("rpga=host1;", host.get("Cookie"));
        assertEquals("application/json", host.get("Content-Type"));
        // The token is base64 without line wraps. Decoded, it reads APP1- followed by a timestamp.
        String token = new String(Base64.decode(host.get("X-RakutenRewardApp"), Base64.NO_WRAP));
        assertTrue(token, token.startsWith("APP1-"));
        // substring(5) skips "APP1-", which is four letters plus the hyphen. The rest is parsed
        // with yyyyMMddHHmmssZ, for example 20240229123000+0900.
        Date stamp = DateUtils.parseDateWithPattern(token.substring(5), "yyyyMMddHHmmssZ");
        // Allows up to a minute between building the header and this check.
        assertTrue(Math.abs(stamp.getTime() - System.currentTimeMillis()) < 60_000);

        Map<String, String> defaults = RequestHeaders.getDefaultHeaders();
        assertEquals("Rz=web1;", defaults.get("Cookie"));
        assertTrue(defaults.containsKey("X-RakutenRewardApp"));
        // The app headers hold the token header and nothing else.
        assertEquals(Collections.singleton("X-RakutenRewardApp"), RequestHeaders.getAppHeaders().keySet());
    }

    @Test
    public void noAppTokenWithoutAppCode() {
        // No meta-data is written in this test, so the resolver has no app code to use.
        AppCodeResolver.getInstance(app);
        Map<String, String> host = RequestHeaders.getHostHeaders();
        assertNull(host.get("Cookie"));
        // Without an app code, the token header is left out entirely rather than sent empty.
        assertFalse(host.containsKey("X-RakutenRewardApp"));
        assertTrue(RequestHeaders.getAppHeaders().isEmpty());
    }

    @Test
    public void cookiesForTheRewardHostAndRpga() throws Exception {
        String host = RewardConfig.getInstance().getValue("rewardhost");
        // Both cookies expire one year from now.
        Date nextYear = DateUtils.addOneYear(new Date());
        CookieHelper.setAppCodeCookie(host, "app code", nextYear, CookieHelper.isNotLocal());
        CookieHelper.setHeaderCookie(host, nextYear, CookieHelper.isNotLocal());
        // Pushes the app cookies into the cookie store before they are read back.
        CookieHelper.syncAppCookies(app); // no advertising id here, so no rewardadid cookie
        // Cookies set on the bare host are returned for a URL on that host that adds a port and a
        // fragment.
        String cookies = CookieHelper.getCookie(host + ":18089/#/home");
        // The space in "app code" comes back form-encoded as a plus sign.
        assertTrue(cookies, cookies.contains("appCode=app+code") && cookies.contains("rewardheader=true"));
        assertFalse(cookies, cookies.contains("rewardadid"));

        // The rpga check is per host: false before the cookie is set, true after, and still false
        // for a different host.
        assertFalse(CookieHelper.hasRpgaCookie(host));
        CookieHelper.setCookie(host, "rpga=token1");
        assertTrue(CookieHelper.hasRpgaCookie(host));
        assertFalse(CookieHelper.hasRpgaCookie("http://localhost"));
        CookieHelper.expireRpgaCookie(host, false);
        // After expiry, the host's cookie string no longer contains the token value.
        assertFalse(CookieHelper.getCookie(host).contains("token1"));
    }
}
