/*
 * Robolectric tests for the ad view. On load() it queries the ad info API on LocalServer, opens
 * the returned URL in its child web view, posts an impression when that page finishes and posts a
 * click for each link it takes over. Outcomes reach the listener, which records them in calls.
 * setUp sets the app code every request carries; tearDown gives the view a focus loss before
 * stopping the server. The last test checks the refresh timer.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.valvilio.reward.rewardsdk.LocalServer;
import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.RakutenRewardAds;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class RakutenAdViewTest {
    private static final String INFO = "/ad/v2/info";
    /**
     * Listener outcomes: "received" for an ad, or the message and the error code joined by a space
     * for a failure.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private Activity activity;
    private RakutenAdView view;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        RakutenRewardAds.setAppCode("app1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.onWindowFocusChanged(false);
        }
        server.stop();
    }

    private RakutenAdView create(RakutenAdView adView) {
        view = adView;
        view.setListener(new RakutenAdViewListener() {
            public void didReceiveAd() { calls.add("received"); }
            public void didFailedToReceiveAd(String msg, int code) { calls.add(msg + " " + code); }
        });
        return view;
    }

    private static Uri query(String query) {
        // Puts a raw query after a placeholder URL so Uri can read its parameters.
        return Uri.parse("http://h/?" + query);
    }

    @Test
    public void loadShowsTheAdFromTheAdApiAndReportsTheImpression() throws Exception {
        server.answer(INFO, 200, "{\"success\":true,\"content\":{\"typeId\":3,\"size\":\"banner\","
                + "\"url\":\"http://127.0.0.1:18089/ad/page\",\"params\":{\"slot\":\"top\"}}}")
                .answer("/ad/v2/impression", 200, "{\"success\":true}");
        create(new RakutenAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.locationId, "loc1").build()));
        view.setLocationlatitude(35.5);
        view.setLocationlongitude(139.75);
        view.load();
        WebView webView = (WebView) view.getChildAt(0);
        // A loaded URL shows that the info reply has been parsed.
        LocalServer.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        Uri info = query(server.await(INFO, 1).get(0).query);
        assertEquals(Arrays.asList("app1", "banner", "loc1", "35.5", "139.75"), Arrays.asList(
                info.getQueryParameter("appCode"), info.getQueryParameter("size"),
                info.getQueryParameter("locationId"), info.getQueryParameter("latitude"),
                info.getQueryParameter("longitude")));
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("127.0.0.1:18089/ad/page", page.getAuthority() + page.getPath());
        // The page URL is the ad URL plus appCode, locationId and signIn (false with no signed-in
        // user), and each entry of "params" is added as its own query parameter.
        assertEquals(Arrays.asList("app1", "loc1", "false", "top"), Arrays.asList(
                page.getQueryParameter("appCode"), page.getQueryParameter("locationId"),
                page.getQueryParameter("signIn"), page.getQueryParameter("slot")));
        // Nothing is reported before the ad page finishes.
        assertTrue(calls.isEmpty());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // Finishing the page posts the impression, with the typeId as "type", and only then
        // reports "received".
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.toString());
        LocalServer.Request impression = server.await("/ad/v2/impression", 1).get(0);
        assertEquals("POST", impression.method);
        JSONObject body = new JSONObject(impression.body);
        assertEquals("loc1", body.getString("locationId"));
        assertEquals(3, body.getInt("type"));
        assertFalse(body.getBoolean("signIn"));
        assertEquals(Collections.singletonList("received"), calls);
    }

    @Test
    public void anAdPageThatCannotBeReachedIsAFailureAndNoAd() {
        server.answer(INFO, 200, "{\"success\":true,\"content\":{\"url\":\"http://127.0.0.1:18089/ad/page\"}}");
        // adSize is set as a field before load(); this reply carries only a url.
        create(new RakutenAdView(activity)).adSize = RAdSize.FULLSCREEN.toAPI();
        view.load();
        WebView webView = (WebView) view.getChildAt(0);
        LocalServer.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = shadowOf(webView).getLastLoadedUrl();
        // Answers isForMainFrame with true and any other call with the page's Uri, which is what
        // getUrl returns.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) true : Uri.parse(page));
        WebResourceError timeout = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "net::ERR_TIMED_OUT"; }
        };
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A main-frame error followed by the page finishing gives a single NetworkError failure
        // and no "received".
        client.onReceivedError(webView, mainFrame, timeout);
        client.onPageFinished(webView, page);
        assertEquals(Collections.singletonList("Failed to load advertisement " + RakutenAdErrorCode.NetworkError), calls);
    }

    @Test
    public void adApiFailuresReachTheListener() {
        create(new RakutenAdView(activity));
        String failed = "Ad Info API failed " + RakutenAdErrorCode.NetworkError;
        // A 500, a 400 and a 200 that is not JSON each yield one Ad Info failure with
        // NetworkError.
        Object[][] answers = {{500, "{}"}, {400, "{}"}, {200, "not json"}};
        for (int i = 0; i < answers.length; i++) {
            server.answer(INFO, (Integer) answers[i][0], (String) answers[i][1]);
            view.load();
            // Copied into a final local so the lambda can read it.
            int expected = i + 1;
            LocalServer.idleUntil(() -> calls.size() == expected);
        }
        // With the server stopped the connection is refused, which gives the same failure a fourth
        // time.
        server.stop();  // no connection
        view.load();
        LocalServer.idleUntil(() -> calls.size() == 4);
        assertEquals(Collections.nCopies(4, failed), calls);
        // No failure ever loads a page.
        assertNull(shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void adLinksOpenTheirTargetAndPostAClick() throws Exception {
        server.answer("/ad/v2/click", 200, "{\"success\":true}");
        create(new RakutenAdView(activity)).setLocationId("loc2");
        WebView webView = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The sdk scheme opens the browser activity with the rest as weburl. The external scheme
        // opens the rest with ACTION_VIEW, and another scheme opens unchanged with
        // FLAG_ACTIVITY_NEW_TASK. Plain https returns false and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "rakutenrewardsdk://https://shop.example/a"));
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(RakutenRewardBrowserActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://shop.example/a", inApp.getStringExtra("weburl"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "rakutenrewardexternal://https://shop.example/b"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/b", browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=shop"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=shop", app.getDataString());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/c"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each of the three links taken over posts one click, carrying appCode in the query and
        // locationId in the JSON body; the plain https link posts none.
        List<LocalServer.Request> clicks = server.await("/ad/v2/click", 3);
        assertEquals(3, clicks.size());
        for (LocalServer.Request click : clicks) {
            assertEquals("app1", query(click.query).getQueryParameter("appCode"));
            assertEquals("loc2", new JSONObject(click.body).getString("locationId"));
        }
    }

    @Test
    public void onlyAdsSmallerThanFullscreenReloadOnTheTimer() throws Exception {
        // With refreshInterval 1, a second info request arrives within await's 5 s wait.
        create(new RakutenAdView(activity)).refreshInterval = 1;
        view.load();
        assertEquals(2, server.await(INFO, 2).size());
        view.onWindowFocusChanged(false);

        // Cleared so the next await counts only requests from the fullscreen load.
        server.requests.clear();
        view.adSize = RAdSize.FULLSCREEN.toAPI();
        view.load();
        // Leaves time for the timer to fire; a fullscreen ad still makes only its first request.
        Thread.sleep(1500);
        assertEquals(1, server.await(INFO, 1).size());
    }
}
