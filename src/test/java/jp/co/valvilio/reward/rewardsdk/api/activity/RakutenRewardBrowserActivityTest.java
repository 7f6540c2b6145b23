/*
 * Robolectric tests for the in-app browser activity. Each test starts it with a first URL and one
 * close URL, finds its views by position in the layout and calls the WebViewClient and
 * WebChromeClient callbacks by hand, because the shadow web view never loads anything itself.
 * show() simulates a finished load by pushing a history entry and then calling onPageFinished.
 * Between them the tests cover progress, title and button state, finishing with RESULT_OK, which
 * errors are logged, popup windows and state restore.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RakutenRewardBrowserActivityTest {

    private static final String PAGE = "http://localhost/login";
    /**
     * The only close URL; once a page with it finishes loading, the activity finishes.
     */
    private static final String DONE = "http://localhost/login/done";

    private RakutenRewardBrowserActivity activity;
    private ViewGroup content;
    private WebView webView;
    private WebViewClient client;

    private ActivityController<RakutenRewardBrowserActivity> start() {
        // The activity reads the "weburl" and "closeurls" extras by these names; the list is
        // copied into an ArrayList because putStringArrayListExtra accepts only that type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RakutenRewardBrowserActivity.class)
                .putExtra("weburl", PAGE)
                .putStringArrayListExtra("closeurls", new ArrayList<>(Collections.singletonList(DONE)));
        ActivityController<RakutenRewardBrowserActivity> controller =
                Robolectric.buildActivity(RakutenRewardBrowserActivity.class, intent).setup();
        views(controller.get());
        return controller;
    }

    private void views(RakutenRewardBrowserActivity shown) {
        activity = shown;
        // The activity's layout is the first child of the content frame. In it, child 0 is the
        // title bar, 2 the progress bar, 3 the web view and 4 the bottom bar; reordering that
        // layout breaks these tests.
        content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) content.getChildAt(3);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * In the title bar, child 1 is the title text and 2 the close button; in the bottom bar, 0 is
     * back, 1 forward and 3 reload.
     */
    private View bar(int bar, int child) {
        return ((ViewGroup) content.getChildAt(bar)).getChildAt(child);
    }

    // the page at url has loaded (its title, as the web view gives it, is its url)
    private void show(String url) {
        // Pushing to history first makes getUrl, canGoBack and canGoForward reflect the page when
        // the client's callback reads them.
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageFinished(webView, url);
    }

    @Test
    public void opensTheFirstUrlAndFinishesOkOnACloseUrl() {
        start();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        ProgressBar progressBar = (ProgressBar) content.getChildAt(2);
        client.onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(30, progressBar.getProgress());

        show(PAGE);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(PAGE, ((TextView) bar(0, 1)).getText().toString());
        // An alpha of 0.5 marks a disabled button: with one history entry there is nowhere to go
        // back or forward.
        assertEquals(0.5f, bar(4, 0).getAlpha(), 0f);
        assertEquals(0.5f, bar(4, 1).getAlpha(), 0f);
        assertFalse(activity.isFinishing());

        show(DONE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void bottomBarGoesBackForwardAndReloadsWithoutCache() {
        start();
        show(PAGE);
        show(PAGE + "/2");
        // After two entries, back is enabled (1f) and forward is still disabled.
        assertEquals(1f, bar(4, 0).getAlpha(), 0f);
        assertEquals(0.5f, bar(4, 1).getAlpha(), 0f);

        bar(4, 0).performClick();
        // goBack on the shadow moves through history but fires no callback, so onPageFinished is
        // called by hand to refresh the buttons.
        client.onPageFinished(webView, PAGE);
        assertEquals(PAGE, webView.getUrl());
        assertEquals(0.5f, bar(4, 0).getAlpha(), 0f);
        assertEquals(1f, bar(4, 1).getAlpha(), 0f);

        bar(4, 1).performClick();
        assertEquals(PAGE + "/2", webView.getUrl());
        bar(4, 3).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The cache mode is checked once the reloaded page starts: a reload from the bar loads
        // with LOAD_NO_CACHE.
        client.onPageStarted(webView, PAGE + "/2", null);
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.getSettings().getCacheMode());

        bar(0, 2).performClick();
        assertTrue(activity.isFinishing());
    }

    private long errorReports() {
        // Counts log lines under the tag RewardSDKWeb whose message mentions onReceivedError.
        return ShadowLog.getLogsForTag("RewardSDKWeb").stream().filter(log -> log.msg.contains("onReceivedError")).count();
    }

    @Test
    public void onlyErrorsOfRewardPagesAreReported() {
        start();
        show(PAGE);
        // An error on a page outside the reward host is not logged, yet it still hides the
        // progress bar.
        client.onReceivedError(webView, -2, "failed", PAGE);
        assertEquals(0, errorReports());
        assertEquals(View.INVISIBLE, content.getChildAt(2).getVisibility());

        // The reward host is the same host and port LocalServer uses; errors on its pages are
        // logged.
        show("http://127.0.0.1:18089/#/home");
        client.onReceivedError(webView, -2, "failed", "http://127.0.0.1:18089/#/home");
        assertEquals(1, errorReports());
    }

    @Test
    public void aPagesPopupCoversTheScreenUntilItClosesAndARestoredBrowserRestoresItsPage() {
        ActivityController<RakutenRewardBrowserActivity> controller = start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // onCreateWindow places the new web view into the WebViewTransport carried by the message,
        // and getWebView() reads it back.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        // The popup is added straight to the content frame on top of the layout, so it covers the
        // whole screen until onCloseWindow removes it.
        assertSame(activity.findViewById(android.R.id.content), popup.getParent());
        chrome.onCloseWindow(popup);
        assertNull(popup.getParent());

        show(PAGE + "/2");
        Bundle saved = new Bundle();
        // pause() comes before saveInstanceState to follow the normal lifecycle order.
        controller.pause().saveInstanceState(saved);
        ActivityController<RakutenRewardBrowserActivity> restored =
                Robolectric.buildActivity(RakutenRewardBrowserActivity.class, controller.getIntent()).create(saved);
        views(restored.get());
        // The restored activity does not load the first URL again; its page returns only from the
        // saved state after start().
        assertNull(shadowOf(webView).getLastLoadedUrl());
        restored.start().restoreInstanceState(saved);
        assertEquals(PAGE + "/2", webView.getUrl());
    }
}
