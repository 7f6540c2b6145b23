/*
 * Robolectric tests for the portal activity, opened with a home URL on the reward host. Each test
 * drives the web view's client callbacks by hand; show() simulates a finished load by pushing a
 * history entry and calling onPageFinished. They cover the session header and cookies sent with
 * the first load, the loading dialog and progress bar, title-bar state for each page, the settings
 * and back controls, handing external schemes to the system, reloading after a login result, and
 * state restore.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RakutenRewardSDKActivityTest {

    /**
     * Same host and port as LocalServer, which the portal code treats as its own pages.
     */
    private static final String BASE = "http://127.0.0.1:18089/";
    private static final String HOME = BASE + "#/home";

    private RakutenRewardSDKActivity activity;
    private ViewGroup titleBar;
    private ProgressBar progressBar;
    private WebView webView;
    private WebViewClient client;

    private ActivityController<RakutenRewardSDKActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RakutenRewardSDKActivity.class);
        ActivityController<RakutenRewardSDKActivity> controller =
                Robolectric.buildActivity(RakutenRewardSDKActivity.class, intent.putExtra("weburl", HOME)).setup();
        views(controller.get());
        return controller;
    }

    private void views(RakutenRewardSDKActivity shown) {
        activity = shown;
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Title-bar children: 0 is back, 2 the title text, 3 settings and 4 close, as
        // assertTitleBar also reads them.
        titleBar = (ViewGroup) content.getChildAt(0);
        progressBar = (ProgressBar) content.getChildAt(2);
        webView = (WebView) content.getChildAt(3);
        client = shadowOf(webView).getWebViewClient();
    }

    // the page at url has loaded (its title, as the web view gives it, is its url)
    private void show(String url) {
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageFinished(webView, url);
    }

    // back, title, settings, close
    private void assertTitleBar(int back, String title, int setting, int close) {
        assertEquals(back, titleBar.getChildAt(0).getVisibility());
        assertEquals(title, ((TextView) titleBar.getChildAt(2)).getText().toString());
        assertEquals(setting, titleBar.getChildAt(3).getVisibility());
        assertEquals(close, titleBar.getChildAt(4).getVisibility());
    }

    @Test
    public void opensTheFirstUrlWithTheSessionAndShowsThePortal() {
        Bundle metaData = new Bundle();
        // The app code is read from this manifest meta-data key; it is set on the package info
        // before start() so the activity sees it when created.
        metaData.putString("jp.co.valvilio.reward.rewardsdk.appcode", "hostapp-9");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = metaData;
        start();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // The app header is Base64 without line wraps; decoded, it starts with the app code
        // followed by a dash.
        String token = new String(Base64.decode(
                shadowOf(webView).getLastAdditionalHttpHeaders().get("X-RakutenRewardApp"), Base64.NO_WRAP));
        assertTrue(token, token.startsWith("hostapp-9-"));
        // The first load also sets cookies for the loopback host that carry rewardheader=true and
        // the app code.
        String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1");
        assertTrue(cookies, cookies.contains("rewardheader=true") && cookies.contains("appCode=hostapp-9"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("RakutenRewardSDKJS"));

        client.onPageStarted(webView, HOME, null);
        // A page start shows a loading dialog, and the finished load hides it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        show(HOME);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        // On home the back button is hidden, the title is the URL, and settings and close are
        // shown.
        assertTitleBar(View.INVISIBLE, HOME, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void titleBarFollowsThePage() {
        start();
        show(HOME);
        show(BASE + "#/setting");
        // Each route gets its own title bar: #/setting is titled "Settings" and #/pointhistory
        // "Point history", while other routes show their URL. claimpoint hides back and close, and
        // pages on other hosts show their URL with back and close.
        assertTitleBar(View.VISIBLE, "Settings", View.INVISIBLE, View.VISIBLE);
        show(BASE + "#/pointhistory");
        assertTitleBar(View.VISIBLE, "Point history", View.INVISIBLE, View.VISIBLE);
        show(BASE + "#/ads");
        assertTitleBar(View.VISIBLE, BASE + "#/ads", View.INVISIBLE, View.VISIBLE);
        show(BASE + "claimpoint?id=1");
        assertTitleBar(View.INVISIBLE, BASE + "claimpoint?id=1", View.INVISIBLE, View.INVISIBLE);
        show("http://localhost/shop");
        assertTitleBar(View.VISIBLE, "http://localhost/shop", View.INVISIBLE, View.VISIBLE);

        client.onPageStarted(webView, HOME, null);
        // Back is hidden as soon as the home page starts, before it finishes.
        assertEquals(View.INVISIBLE, titleBar.getChildAt(0).getVisibility());
        client.onReceivedError(webView, -2, "failed", HOME);
        // A load error hides the progress bar.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void settingOpensTheSettingPageAndBackGoesHomeFromTheAdPageElseBackInHistory() {
        start();
        titleBar.getChildAt(3).performClick();
        assertEquals(BASE + "#/setting", shadowOf(webView).getLastLoadedUrl());

        show(BASE + "#/ads");
        // On #/ads the back key is consumed (true) and loads BASE + "home", not the hash route.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(BASE + "home", shadowOf(webView).getLastLoadedUrl());
        // Resets the last loaded URL, so the next assertion passes only if the title-bar back
        // button loads home as well.
        webView.loadUrl(BASE + "#/ads");
        titleBar.getChildAt(0).performClick();
        assertEquals(BASE + "home", shadowOf(webView).getLastLoadedUrl());

        show(BASE + "#/mission");
        show(BASE + "#/mission/1");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        titleBar.getChildAt(0).performClick();
        // Away from #/ads, both the back key and the back button go back in history: two goBack
        // calls.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        titleBar.getChildAt(4).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalSchemesOpenInTheSystemBrowser() {
        start();
        // The external prefix is stripped and the rest opened with ACTION_VIEW. A market: URL is
        // opened unchanged, and a portal URL returns false and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "rakutenrewardexternal://https://shop.example/item"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/item", opened.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=app"));
        assertEquals("market://details?id=app", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, BASE + "#/ads"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyAnOkLoginResultReloadsWithTheLoadingShown() {
        start();
        show(HOME);
        // Only request code 101 with RESULT_OK reloads; a cancelled 101 and an OK 102 do not.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(102, Activity.RESULT_OK, null);
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        activity.onActivityResult(101, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageStarted(webView, HOME, null);
        // The page start that follows the reload shows the loading dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRestoredPortalRestoresItsPageInsteadOfLoadingTheFirstUrl() {
        ActivityController<RakutenRewardSDKActivity> controller = start();
        show(BASE + "#/pointhistory");
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved);
        ActivityController<RakutenRewardSDKActivity> restored =
                Robolectric.buildActivity(RakutenRewardSDKActivity.class, controller.getIntent()).create(saved);
        views(restored.get());
        // The restored activity does not load weburl; the page comes back only through
        // restoreInstanceState.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        restored.start().restoreInstanceState(saved);
        assertEquals(BASE + "#/pointhistory", webView.getUrl());
    }
}
