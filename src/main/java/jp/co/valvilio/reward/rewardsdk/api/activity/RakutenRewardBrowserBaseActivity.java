/*
 * Base activity for the SDK's web screens. onCreate reads the "weburl" extra into initialUrl,
 * stores the manifest's app code in SdkContext and records the screen height. It does not create
 * webView, which must be set before configureWebView, loadUrl or the state callbacks run.
 * DefaultWebViewClient shows a loading dialog on page starts until the first page finishes, and
 * logs load errors. DefaultChromeClient puts a page's new window in a full-screen popup view;
 * while a popup is open, instance state is neither saved nor restored.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.app.AppCodeResolver;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.core.SdkContext;
import jp.co.valvilio.reward.rewardsdk.util.DateUtils;
import jp.co.valvilio.reward.rewardsdk.util.RequestHeaders;
import jp.co.valvilio.reward.rewardsdk.util.WebErrorJson;
import jp.co.valvilio.reward.rewardsdk.util.cookie.CookieHelper;

/**
 * Base of the SDK's web screens: the web view, its set-up, loads with the app's headers,
 * the session cookies, a loading dialog until the first page is loaded, and pages' popups.
 */
public class RakutenRewardBrowserBaseActivity extends Activity {

    protected WebView webView;
    /**
     * Non-null only while a page-opened window is on screen; set in onCreateWindow and cleared in
     * onCloseWindow.
     */
    protected WebView popupWebView;
    protected String initialUrl;
    /**
     * Pixel height read once in onCreate.
     */
    protected int screenHeight;
    /**
     * Turns true on the first finished page and never turns back, so only the first load shows the
     * dialog.
     */
    protected boolean pageLoaded = false;
    /**
     * Read at every page start to pick the cache mode.
     */
    protected boolean useCache = true;
    /**
     * Made on first use and reused after that.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Older platforms need this instance before cookies can be synced.
            CookieSyncManager.createInstance(getApplicationContext());
        }
        // Called for its side effect of storing the app code in SdkContext, where syncSession
        // reads it; the returned resolver is not kept.
        AppCodeResolver.getInstance(getApplicationContext());
        // null when the intent has no "weburl" extra.
        initialUrl = getIntent().getStringExtra("weburl");
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (popupWebView == null) {
            super.onRestoreInstanceState(savedInstanceState);
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (popupWebView == null) {
            super.onSaveInstanceState(outState);
            webView.saveState(outState);
        }
    }

    protected void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple windows on, a page's window.open goes to
        // DefaultChromeClient.onCreateWindow instead of loading in the same view.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    // Sets the SDK's cookies for the reward host: the SDK header, the app code and the advertising id
    protected void syncSession() {
        // null when reward.properties has no "rewardhost" key.
        String host = RewardConfig.getInstance().getValue("rewardhost");
        // Every cookie set here expires one year from now.
        Date expiryDate = DateUtils.addOneYear(new Date());
        CookieHelper.setHeaderCookie(host, expiryDate, CookieHelper.isNotLocal());
        String appCode = SdkContext.getInstance().getAppCode();
        // Without a resolved app code, only the header cookie and the app cookies are set.
        if (appCode != null) {
            try {
                CookieHelper.setAppCodeCookie(host, appCode, expiryDate, CookieHelper.isNotLocal());
            } catch (UnsupportedEncodingException e) {
                Log.w("RakutenRewardSDK", "App code cannot be encoded");
            }
        }
        // the advertising id cannot be read on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                CookieHelper.syncAppCookies(getApplicationContext());
            }
        }).start();
    }

    protected void loadUrl(String url) {
        loadUrlInWebView(webView, url);
    }

    protected void loadUrlInWebView(WebView view, String url) {
        // Every load made through here, in the main view or a popup, carries the headers from
        // RequestHeaders.getAppHeaders.
        view.loadUrl(url, RequestHeaders.getAppHeaders());
    }

    protected void closeLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Shared by the main view and any popup view.
     */
    protected class DefaultWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set at each page start on the view that started the page: LOAD_DEFAULT when useCache
            // is true, LOAD_NO_CACHE otherwise.
            view.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
            if (!pageLoaded) {
                showLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any finished page, a popup's included, ends the first-load phase.
            pageLoaded = true;
            closeLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Failures while building the error JSON are only logged, so the callback never throws
            // back into the WebView.
            try {
                WebErrorJson.buildErrorJson(errorCode, description, failingUrl);
            } catch (JSONException e) {
                Log.w("RakutenRewardSDK", "Web error cannot be reported");
            }
        }

        /**
         * This overload and onReceivedHttpError are called from API 23 on; older platforms call
         * the overload above.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                WebErrorJson.buildReceivedErrorJson(request, error);
            } catch (JSONException e) {
                Log.w("RakutenRewardSDK", "Web error cannot be reported");
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            try {
                WebErrorJson.buildHttpErrorJson(request, errorResponse);
            } catch (JSONException e) {
                Log.w("RakutenRewardSDK", "Web error cannot be reported");
            }
        }
    }

    protected class DefaultChromeClient extends WebChromeClient {

        // A page's new window opens in a web view over the screen until the page closes it
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup gets JavaScript and the same two clients, so its own new windows and its
            // close also come back to this client.
            popupWebView = new WebView(RakutenRewardBrowserBaseActivity.this);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.setWebViewClient(new DefaultWebViewClient());
            popupWebView.setWebChromeClient(this);
            // Added on top of the existing content, filling the screen.
            addContentView(popupWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Handing the new view to the transport and sending the message lets the WebView load
            // the new window into it; returning true says that a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Only the tracked popup is removed; close requests from other windows are ignored.
            if (window == popupWebView) {
                ((ViewGroup) popupWebView.getParent()).removeView(popupWebView);
                // Destroyed after it leaves the view tree; the reference is then cleared so that
                // state saving resumes.
                popupWebView.destroy();
                popupWebView = null;
            }
        }
    }
}
