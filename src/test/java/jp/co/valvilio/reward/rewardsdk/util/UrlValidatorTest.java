/*
 * Plain JUnit tests, run without Robolectric, for UrlBuilder and the UrlValidator page checks. The
 * second test runs all six predicates on each URL and compares the result as a six-digit string of
 * 0s and 1s.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;
import jp.co.valvilio.reward.rewardsdk.network.http.UrlBuilder;

public class UrlValidatorTest {

    @Test
    public void urlBuilderJoinsHostPortSegmentsAndQueryAndRefusesMissingHost() throws Exception {
        // The parts are joined as base, then ":" and the port, then each segment after a "/", then
        // "?" and key=value.
        assertEquals("http://127.0.0.1:18089/api/ads?app=A1", new UrlBuilder()
                .setBaseUrl("http://127.0.0.1").setPort("18089")
                .addPathSegment("api").addPathSegment("ads").addQueryParam("app", "A1").build());
        // An empty port adds nothing, not even a trailing colon.
        assertEquals("http://127.0.0.1", new UrlBuilder().setBaseUrl("http://127.0.0.1").setPort("").build());
        try {
            // With no base URL set, build() throws CryptoException.
            new UrlBuilder().setPort("18089").addPathSegment("api").build();
            fail("a URL without host was built");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void tellsTheRewardPagesApartByTheConfiguredValues() {
        // The host ends in a slash so the page paths can be appended directly.
        String host = "http://127.0.0.1:18089/";
        String[] urls = {host + "#/ads", host + "#/setting", host + "#/pointhistory", host + "claimpoint?id=1",
                host + "#/home", host + "home", "https://reward.example/#/ads", null};
        // ad, setting, point history, claim point, reward home, reward host
        String[] kinds = {"100001", "010001", "001001", "000101", "000011", "000001", "000000", "000000"};
        // For example, "#/ads" gives 100001: an ad page on the reward host. The bare "home" path
        // without "#/" gives 000001: the reward host but not the home page. A foreign host and
        // null both give all zeros, so each predicate must return false for null.
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            String kind = "" + bit(UrlValidator.isAdUrl(url)) + bit(UrlValidator.isSettingUrl(url))
                    + bit(UrlValidator.isPointHistoryUrl(url)) + bit(UrlValidator.isClaimPointUrl(url))
                    + bit(UrlValidator.isRewardHomeUrl(url)) + bit(UrlValidator.isRewardHostUrl(url));
            assertEquals(url, kinds[i], kind);
        }
    }

    /**
     * Turns a predicate result into the digit for its position.
     */
    private static int bit(boolean b) {
        return b ? 1 : 0;
    }
}
