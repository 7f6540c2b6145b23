/*
 * Robolectric tests for the util helpers: date parsing and formatting, string helpers, AES key
 * sizes, HTTP status checks, a preference store, URL resource-type checks, and the JSON error
 * reports built for WebView failures. Each test feeds a helper a few inputs and compares the
 * outputs. The last test also reads Robolectric's captured log to confirm that each report is
 * logged under RewardSDKWeb in the order it was built.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void datesAndStrings() throws Exception {
        // 2024 is a leap year. Adding one year to February 29 lands on 2025-02-28, because 2025
        // has no February 29.
        Date leapDay = DateUtils.parseDate("20240229");
        assertEquals("20250228", DateUtils.formatDay(DateUtils.addOneYear(leapDay)));
        // Round trip at minute precision: yyyyMMddHHmm in, the same string out.
        assertEquals("202402291230", DateUtils.formatMinute(DateUtils.parseDateTime("202402291230")));
        // Time zero in the cookie expiry format, in GMT.
        assertEquals("Thu, 01-Jan-1970 00:00:00 GMT", DateUtils.formatCookieDate(new Date(0)));
        Locale locale = Locale.getDefault();
        // Under a Japanese default locale the day and month names must stay English. The finally
        // block restores the locale so later tests are not affected.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("Thu, 01-Jan-1970 00:00:00 GMT", DateUtils.formatCookieDate(new Date(0)));
        } finally {
            Locale.setDefault(locale);
        }

        // '+' becomes '_' and '=' becomes '-'.
        assertEquals("a_b-", StringUtils.toUrlSafe("a+b="));
        // An empty string gives null.
        assertNull(StringUtils.truncate(""));
        assertEquals("short", StringUtils.truncate("short"));
        // Twelve characters are cut to the first ten, while a shorter string passes through
        // unchanged.
        assertEquals("0123456789", StringUtils.truncate("0123456789AB"));
        assertTrue(StringUtils.isNullOrEmpty(null));
    }

    @Test
    public void aesKeysOfTheThreeSizesOnly() throws Exception {
        // Key sizes of 128, 192 and 256 bits give 16, 24 and 32 bytes. Any other size, such as 64,
        // throws CryptoException.
        assertEquals(16, AesKeys.generateKeyBytes(128).length);
        assertEquals(24, AesKeys.generateKeyBytes(192).length);
        byte[] bytes = AesKeys.generateKeyBytes(256);
        // Encoding the bytes as base64 and decoding them back yields the same raw key bytes.
        assertArrayEquals(bytes, AesKeys.keyFromBase64(Base64.encodeToString(bytes, Base64.DEFAULT)).getEncoded());
        try {
            AesKeys.generateKeyBytes(64);
            fail("a 64-bit AES key was made");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void statusesPreferencesAndResourceTypes() {
        // 503 counts as an error status and 200 does not.
        assertTrue(HttpStatus.isErrorStatus(503));
        assertFalse(HttpStatus.isErrorStatus(200));

        Application app = RuntimeEnvironment.getApplication();
        // The "tutorial" flag reads true before anything has been stored for it.
        assertTrue(PreferenceStore.getBoolean(app, "tutorial"));
        PreferenceStore.putBoolean(app, "tutorial", false);
        assertFalse(PreferenceStore.getBoolean(app, "tutorial"));
        // An unstored string reads null.
        assertNull(PreferenceStore.getString(app, "token"));
        PreferenceStore.putString(app, "token", "t1");
        assertEquals("t1", PreferenceStore.getString(app, "token"));

        // A path under /rg/cookie matches, while a bare /rg does not.
        assertTrue(ResourceTypes.containsRewardCookie("http://127.0.0.1/rg/cookie?id=1"));
        assertFalse(ResourceTypes.containsRewardCookie("http://127.0.0.1/rg"));
        // The extension checks ignore case, so .JS and .JPEG both match.
        assertTrue(ResourceTypes.isStyleOrScript("http://127.0.0.1/App.JS"));
        assertFalse(ResourceTypes.isStyleOrScript("http://127.0.0.1/a.png"));
        assertTrue(ResourceTypes.isImageFile("http://127.0.0.1/a.JPEG"));
        assertFalse(ResourceTypes.isImageFile("http://127.0.0.1/a.css"));
    }

    @Test
    public void webErrorReportsGoToWebBridge() throws Exception {
        // A dynamic proxy supplies only the URL, method and headers of a request. Every other
        // method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUrl": return Uri.parse("http://127.0.0.1/page");
                        case "getMethod": return "GET";
                        case "getRequestHeaders": return Collections.singletonMap("Cookie", "rpga=1");
                        default: return null;
                    }
                });
        // A minimal error with code -2 and a description.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The three reports are built in this order, which is the log order checked below.
        String[] reports = {
                WebErrorJson.buildErrorJson(-6, "", "http://127.0.0.1/page"),
                WebErrorJson.buildReceivedErrorJson(request, error),
                WebErrorJson.buildHttpErrorJson(request, new WebResourceResponse(
                        "text/html", "UTF-8", 503, "Service Unavailable", null, null))};

        JSONObject plain = new JSONObject(reports[0]);
        assertEquals("onReceivedError", plain.getString("type"));
        assertEquals(-6, plain.getInt("errorCode"));
        // The plain report carries type and errorCode but no description key.
        assertFalse(plain.has("description"));
        JSONObject received = new JSONObject(reports[1]);
        // The received-error report copies the request's Cookie header into cookiestr and stores
        // the code under "error".
        assertEquals("rpga=1", received.getString("cookiestr"));
        assertEquals(-2, received.getInt("error"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", received.getString("description"));
        JSONObject http = new JSONObject(reports[2]);
        // The HTTP error report carries the request URL, the method and the response status.
        assertEquals("http://127.0.0.1/page", http.getString("url"));
        assertEquals("GET", http.getString("method"));
        assertEquals(503, http.getInt("code"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RewardSDKWeb");
        // Exactly three entries are logged, and each message equals the JSON string that was
        // returned.
        assertEquals(3, logs.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(reports[i], logs.get(i).msg);
        }
    }
}
