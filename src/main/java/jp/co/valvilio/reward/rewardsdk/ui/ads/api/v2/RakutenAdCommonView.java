/*
 * Base Android view that shows a server-chosen ad in a WebView and reports the outcome to a
 * RakutenAdViewListener. A load call or a refresh timer tick runs requestAdInfo, which registers
 * an AdInfoClient under a fresh UUID in pendingRequests. Its answer reaches onAdSDKResponse, and
 * the ExtendedResponse supplies the URL loaded into the WebView. When that page finishes,
 * onAdLoaded sends one impression report and calls didReceiveAd, guarded by awaitingAd. handleUrl
 * intercepts link taps, sends a click report and opens the target elsewhere. Refreshing stops on
 * focus loss or detach and restarts on focus gain; subclasses create webView in initViews before
 * calling initWebView.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.RakutenRewardAds;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.js.RakutenRewardSDKJS;
import jp.co.valvilio.reward.rewardsdk.app.AppCodeResolver;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.domain.entity.api.ExtendedResponse;
import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;
import jp.co.valvilio.reward.rewardsdk.exception.general.SdkException;
import jp.co.valvilio.reward.rewardsdk.util.RequestHeaders;
import jp.co.valvilio.reward.rewardsdk.util.SdkVersion;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.AdClickRequest;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.AdSdkHttpClient;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.info.AdInfoClient;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;
import jp.co.valvilio.reward.rewardsdk.device.DeviceInfo;
import jp.co.valvilio.reward.rewardsdk.ui.layout.ScreenLayout;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.helpers.RakutenAdAPIURLFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RakutenAdCommonView extends ScreenLayout implements
        AdResponseListener, AdErrorListener {
    /**
     * Created by subclasses; initWebView configures it and loadAdUrl drives it.
     */
    protected WebView webView;
    protected String adSize;  // define adsize in layout
    protected String appCode;
    protected String advertisingId;
    protected String locationId;
    protected String searchWord;
    /**
     * Refreshed by loadConfig and passed to the ad load URL factory.
     */
    protected boolean signedIn = false;
    /**
     * Seconds between ad info requests; multiplied by 1000 for the Timer period, so 60 gives 60000
     * ms.
     */
    protected int refreshInterval = 60;

    public RakutenAdViewListener listener;
    /**
     * Ad type of the last ad info response, sent as "type" in click and impression reports; starts
     * as DFPWEB, code 3.
     */
    protected int adType = AdType.DFPWEB.toInt();
    /**
     * True from the start of an ad info request until the page finishes or a load error is
     * reported; this keeps later page-finished events from sending more impressions.
     */
    private boolean awaitingAd = false;
    /**
     * Non-null only while refreshing is scheduled.
     */
    private Timer timer;
    private Double latitude;
    private Double longitude;
    protected boolean enabled = false;

    /**
     * In-flight requests keyed by UUID request id, so response and error callbacks can find and
     * drop their client. Concurrent because timer ticks add entries off the main thread.
     */
    private Map<String, AdSdkHttpClient> pendingRequests = new ConcurrentHashMap<String, AdSdkHttpClient>();

    public RakutenAdCommonView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout-inflated path: cookie setup, config, attributes and initViews, in that order.
        init(context, attrs);
    }

    public RakutenAdCommonView(Context context) {
        super(context);
        // This path only loads config; it skips cookie setup, layout attributes and initViews.
        loadConfig(context);
    }

    public RakutenAdCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Load location id from layout
     *
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                R.styleable.RakutenAdCommonView);
        String loadedUnitId = attributesArray.getString(R.styleable.RakutenAdCommonView_locationId);
        // An absent attribute keeps the current locationId instead of setting it to null.
        if (loadedUnitId != null) {
            this.locationId = loadedUnitId;
        }
        attributesArray.recycle();
    }

    private String substringAfter(String str, String delimiter) {
        int index = str.indexOf(delimiter);
        // Returns the text after the first occurrence of delimiter, or null if it is absent.
        // handleUrl calls it only after a startsWith match, so the match is at index 0 and the
        // result is the rest of the URL.
        return (index < 0) ? (null) : (str.substring(index + delimiter.length()));
    }

    /**
     * Web view client
     */
    private class AdSDKWebViewClient extends WebViewClient {
        /**
         * Substrings of URLs whose HTTP errors are not reported, so a failed favicon.ico fetch
         * does not count as a failed ad.
         */
        private List<String> ignoredPaths = null;

        public AdSDKWebViewClient() {
            super();
            ignoredPaths = new ArrayList<String>();
            ignoredPaths.add("favicon.ico");
        }

        private boolean containsIgnored(String url) {
            boolean ignored = false;
            for (String s : ignoredPaths) {
                if (url.contains(s)) {
                    ignored = true;
                    break;
                }
            }
            return ignored;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for every finished page, including later navigations; onAdLoaded acts only
            // while awaitingAd is set.
            onAdLoaded();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("RewardAdSDK", "WebView Receive Error");
            // On API 23 and later the default onReceivedError(view, request, error) calls this for the main frame
            switch (errorCode) {
                // Only connection failures and timeouts end the wait and report NetworkError;
                // other codes are just logged.
                case ERROR_CONNECT:
                case ERROR_TIMEOUT:
                    awaitingAd = false;
                    if (listener != null) {
                        listener.didFailedToReceiveAd("Failed to load advertisement",
                                RakutenAdErrorCode.NetworkError);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.w("RewardAdSDK", "WebView Receive Error");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the exact statuses 400 and 500 are reported, so for example 404 or 503
                // produce no callback.
                if (!containsIgnored(request.getUrl().toString())) {
                    int statusCode = errorResponse.getStatusCode();
                    switch (statusCode) {
                        case 400:
                        case 500:
                            if (listener != null) {
                                listener.didFailedToReceiveAd("Failed to load advertisement",
                                        RakutenAdErrorCode.NetworkError);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.w("RewardAdSDK", "WebView Receive SSL Error" + " : " + view.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView's own navigation because handleUrl already opened
            // the target; other URLs get the default handling.
            if (!RakutenAdCommonView.this.handleUrl(view, url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Created first so the cookie manager exists before initViews builds the WebView.
        createCookieSync();
        loadConfig(context);
        readAttributes(context, attrs);
        // Runs last so subclasses already see appCode, advertisingId and locationId.
        initViews();
    }

    /**
     * Common view init method
     */
    protected abstract void initViews();

    /**
     * Initialize settings of the ad web view
     */
    protected void initWebView(Context context) {
        webView.clearCache(true);
        // Exposes RakutenRewardSDKJS to page scripts under its simple class name.
        webView.addJavascriptInterface(new RakutenRewardSDKJS(context),
                RakutenRewardSDKJS.class.getSimpleName());
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new AdSDKWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, WebView drops cookies set for other domains unless this is
            // enabled.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        String currentUserAgentString = webView.getSettings().getUserAgentString();

        String customAgent = RakutenReward.getInstance().getCustomUserAgent();
        if (customAgent != null) {
            currentUserAgentString = customAgent;
        }

        // For example, a base agent A becomes "A RakutenRewardSDK/jp/" plus the SDK version. A
        // custom agent replaces the WebView default but still gets the suffix.
        currentUserAgentString = currentUserAgentString + " RakutenRewardSDK/jp/" + RakutenReward.getInstance().getVersion();
        webView.getSettings().setUserAgentString(currentUserAgentString);

        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages load no http content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    /**
     * Start Ad refresh timer
     */
    private void startRefreshTimer() {
        // Pre-Lollipop devices get NotSupportOS on each focus gain instead of a timer.
        if (SdkVersion.isPreLollipop()) {
            Log.i("RewardAdSDK", "Ad does not support Android 4");
            if (listener != null) {
                listener.didFailedToReceiveAd("", RakutenAdErrorCode.NotSupportOS);
            }
        } else {
            // Fullscreen ads never refresh. The null check keeps repeated focus gains from
            // stacking timers.
            if (!adSize.equals(RAdSize.FULLSCREEN.toAPI())) {
                if (timer == null) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            requestAdInfo();
                        }
                    };
                    this.timer = new Timer();
                    // Delay 0 runs the first request at once, then repeats every refreshInterval
                    // seconds on the Timer's own thread.
                    timer.schedule(task, 0, refreshInterval * 1000);
                }
            }
        }
    }

    /**
     * Stop Ad refresh timer
     */
    private void stopRefreshTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Cleared because a cancelled Timer cannot take new tasks; startRefreshTimer and load
            // then create a fresh one.
            timer = null;
        }
    }

    /**
     * Request Ad info from backend
     */
    protected void requestAdInfo() {
        // The ternaries keep missing coordinates as null instead of the string "null".
        String longitude = this.longitude == null ? null : String.valueOf(this.longitude);
        String latitude = this.latitude == null ? null : String.valueOf(this.latitude);
        // This view is both the response listener and the error listener.
        final AdInfoClient adInfoClient = new AdInfoClient(UUID.randomUUID().toString(), this, this);
        try {
            // Set before sending, so the page that finishes for this ad counts as its impression.
            awaitingAd = true;
            // Registered before sending, so even a fast response finds its client.
            pendingRequests.put(adInfoClient.getRequestId(), adInfoClient);
            String url = RakutenAdAPIURLFactory.getAdInfoURL(this.appCode, adSize, locationId, advertisingId, latitude, longitude);
            adInfoClient.request(url, HttpMethod.GET, RequestHeaders.getHostHeaders());
        } catch (CryptoException e) {
            Log.w("RewardAdSDK", "AdInfo URL is invalid");
            awaitingAd = false;
            // reported on the main thread, as the ad API's answers are
            post(new Runnable() {
                @Override
                public void run() {
                    // The client is still registered, so onAdSDKErrorResponse can match its
                    // request id.
                    adInfoClient.handleError(-1, "AdInfo URL is invalid");
                }
            });
        }
    }

    /**
     * Override for status change
     */
    @Override
    protected void onDetachedFromWindow() {
        // Without stopping, the Timer thread would keep requesting ads for a view that is off
        // screen.
        super.onDetachedFromWindow();
        // Stop refresh timer
        stopRefreshTimer();
    }

    /**
     * Override when windows focus changed
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // stop automatic refreshing
            stopRefreshTimer();
        } else {
            // A timer that is already running is kept, so a single refresh schedule survives
            // repeated focus changes.
            startRefreshTimer();
        }
    }

    /**
     * <p>
     * Create cookie sync manager for Android versions before Lollipop
     * </p>
     */
    @SuppressWarnings("deprecation")
    private void createCookieSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext().getApplicationContext());
        }
    }

    /**
     * Show Ad action
     *
     * @param adInfo
     */
    private void loadAdUrl(final ExtendedResponse adInfo) {
        try {
            // Stored first, so clicks on this ad report its type.
            adType = adInfo.getAdType();
            // Halts any previous page load before the new ad URL starts.
            webView.stopLoading();
            String url = RakutenAdAPIURLFactory.getAdLoadUrl(adInfo.getAdUrl(), appCode, advertisingId, locationId, signedIn, searchWord, adInfo.getAdParams());
            webView.loadUrl(url);
        } catch (CryptoException e) {
            Log.w("RewardAdSDK", "Ad SDK URL style is wrong");
            // Clears the wait because no page will load for this response.
            awaitingAd = false;
            if (listener != null) {
                listener.didFailedToReceiveAd("Failed to load advertisement", RakutenAdErrorCode.NoAvailableAd);
            }
        }
    }

    /**
     * Handle URL loading in the ad web view
     *
     * @param view
     * @param url
     * @return
     */
    private boolean handleUrl(WebView view, String url) {
        RewardConfig adConfig = RewardConfig.getInstance();
        // Both prefixes come from RewardConfig. A URL starting with the first opens in the SDK
        // browser activity, and one starting with the second opens in the system browser; the
        // prefix is removed in both cases.
        String inAppBrowserProtocol = adConfig.getValue("rewardadsdkprotocol");
        String outAppBrowserProtocol = adConfig.getValue("rewardadsdkexternalprotocol");
        if (url != null && !url.isEmpty()) {
            if (url.startsWith(inAppBrowserProtocol)) {
                // RakutenRewardSDK protocl to open in app browser
                url = substringAfter(url, inAppBrowserProtocol);
                openInAppBrowser(url);
                return true;
            } else if (url.startsWith(outAppBrowserProtocol)) {
                // Other protocol to open browser
                url = substringAfter(url, outAppBrowserProtocol);
                openUrlInBrowser(url);
                return true;
            } else if (isExternalUrl(url)) {
                openExternalUrl(view, url);
                return true;
            }
        }
        // False lets the WebView navigate as usual, for example for plain http or https links.
        return false;
    }

    /**
     * Judge external URL
     *
     * @param url
     * @return
     */
    private boolean isExternalUrl(String url) {
        boolean isExternalUrl = false;
        if (url != null) {
            if (!"".equals(url)) {
                // For example, "tel:123" gives true, while "http…", "https…" and "file:…" give
                // false; null and empty also give false.
                if (!url.startsWith("file:")) {
                    if (!url.startsWith("http")) {
                        if (!url.startsWith("https")) {
                            isExternalUrl = true;
                        }
                    }
                }
            }
        }
        return isExternalUrl;
    }

    /**
     * Open external URL - App
     *
     * @param url
     */
    private void openExternalUrl(WebView view, String url) {
        // Counted as a click even if no app can open the URL.
        trackClick(adType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK together with MULTIPLE_TASK starts the target in a new task even if one already
        // exists for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivityFromContext(view.getContext(), intent);
        } catch (Exception e) {
            Log.w("RewardAdSDK", "Cannot open this URL style");
        }
    }

    /**
     * Open external URL - Browser
     *
     * @param url
     */
    private void openUrlInBrowser(String url) {
        trackClick(adType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Open in app browser
     *
     * @param url
     */
    private void openInAppBrowser(String url) {
        trackClick(adType);
        Intent intent = new Intent(getContext(), RakutenRewardBrowserActivity.class);
        // The extra "weburl" carries the target URL to the browser activity.
        intent.putExtra("weburl", url);
        startActivity(intent);
    }

    /**
     * Start activity from the view context, in a new task when it is not an Activity
     *
     * @param intent
     */
    private void startActivity(Intent intent) {
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivityFromContext(getContext(), intent);
        } catch (ActivityNotFoundException e) {
            Log.w("RewardAdSDK", "Cannot open this URL style");
        }
    }

    /**
     * Send Click event tracking for ad triggered
     *
     * @param adType
     */
    private void trackClick(int adType) {
        try {
            // Report failures are only logged; the navigation still happens.
            sendPost(RakutenAdAPIURLFactory.getClickAPIURL(this.appCode), adType);
        } catch (JSONException e) {
            Log.w("RewardAdSDK", "Json body format is invalid");
        } catch (CryptoException e) {
            Log.w("RewardAdSDK", "Ad Click API URL is invalid");
        }
    }

    /**
     * Send impression event tracking for ad triggered
     *
     * @param adType
     */
    private void trackImpression(int adType) {
        try {
            // As with clicks, failures here are only logged and the ad stays shown.
            sendPost(RakutenAdAPIURLFactory.getImpressionAPIURL(this.appCode), adType);
        } catch (JSONException e) {
            Log.w("RewardAdSDK", "Jsonbody format is invalid");
        } catch (CryptoException e) {
            Log.w("RewardAdSDK", "Ad Impression API URL is invalid");
        }
    }

    /**
     * Send post request
     *
     * @param urlString
     * @param adType
     */
    private void sendPost(String urlString, int adType) throws JSONException {
        // Used for both click and impression reports; registering it lets the callbacks remove it
        // from pendingRequests.
        AdClickRequest adclick = new AdClickRequest(UUID.randomUUID().toString(), this, this);
        pendingRequests.put(adclick.getRequestId(), adclick);

        JSONObject json = new JSONObject();
        // Omitted when no advertising id is known, for example when tracking is limited or the
        // lookup has not finished.
        if (this.advertisingId != null) {
            json.put("adId", this.advertisingId);
        }
        json.put("locationId", locationId);
        // Sign-in state is read live here, not from the signedIn field.
        json.put("signIn", RakutenReward.getInstance().getUser().isSignin());
        json.put("type", adType);

        adclick.requestWithParam(urlString, HttpMethod.POST, RequestHeaders.getHostHeaders(), json.toString());
    }

    /**
     * Get Advertisement ID from Google Services
     *
     * @param context
     */
    private void fetchAdvertisingId(final Context context) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // Throws when the Play services ads classes are absent; the catch turns that
                    // into a log line.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    // Runs on this worker thread because the lookup blocks and is refused on the
                    // main thread.
                    AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adIdInfo != null) {
                        if (!adIdInfo.isLimitAdTrackingEnabled()) {
                            // Left null when the user limits ad tracking. Requests made before
                            // this write go without the id.
                            RakutenAdCommonView.this.advertisingId = adIdInfo.getId();
                        }
                    }
                } catch (Exception e) {
                    Log.w("RewardAdSDK", "Advertisement ID is not available");
                }
            }
        })).start();
    }

    /**
     * Load config
     *
     * @param context
     */
    private void loadConfig(Context context) {
        // An app code set on RakutenRewardAds wins; otherwise the application's resolver supplies
        // it.
        appCode = RakutenRewardAds.getAppCode() == null ? AppCodeResolver.getInstance(context.getApplicationContext()).getAppCode()
                : RakutenRewardAds.getAppCode();
        // The background lookup starts only when DeviceInfo returns null.
        advertisingId = DeviceInfo.getAdvertisingId(context.getApplicationContext());
        signedIn = RakutenReward.getInstance().getUser().isSignin();
        if (advertisingId == null) {
            fetchAdvertisingId(context);
        }
    }

    /**
     * Update listener
     *
     * @param listener
     */
    public void setListener(RakutenAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * @return the listener
     */
    public RakutenAdViewListener getListener() {
        return listener;
    }

    /**
     * Set location ID
     *
     * @param locationId
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Return location ID
     *
     * @return location ID
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * Set location latitude
     *
     * @param latitude
     */
    public void setLocationlatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Get location latitude
     *
     * @return location latitude
     */
    public Double getLocationlatitude() {
        return this.latitude;
    }

    /**
     * Set location longitude
     *
     * @param longitude
     */
    public void setLocationlongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Get location longitude
     *
     * @return location longitude
     */
    public Double getLocationlongitude() {
        return this.longitude;
    }

    /**
     * Set search word
     *
     * @param searchWord
     */
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Get search word
     *
     * @return
     */
    public String getSearchWord() {
        return this.searchWord;
    }

    /**
     * Load Ad from server
     */
    public void load() {
        if (SdkVersion.isPreLollipop()) {
            Log.i("RewardAdSDK", "Ad does not support Android 4");
            if (listener != null) {
                listener.didFailedToReceiveAd("", RakutenAdErrorCode.NotSupportOS);
            }
        } else {
            // Reloads the app code, advertising id and sign-in state, so changes since
            // construction apply to this load.
            loadConfig(getContext());
            if (adSize.equals(RAdSize.FULLSCREEN.toAPI())) {
                // A single request with no refresh timer.
                requestAdInfo();
            } else {
                // Cancels any running schedule, so repeated load calls restart with an immediate
                // request instead of adding a second timer.
                stopRefreshTimer();
                this.timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        requestAdInfo();
                    }
                };
                this.timer.schedule(task, 0, refreshInterval * 1000);
            }
        }
    }

    @Override
    public void onAdSDKErrorResponse(String requestId, SdkException exception) {
        // Unknown or already handled ids are ignored.
        AdSdkHttpClient client = pendingRequests.get(requestId);
        if (client != null) {
            pendingRequests.remove(requestId);
            // a failed click or impression report leaves the ad shown
            if (listener != null && client instanceof AdInfoClient) {
                listener.didFailedToReceiveAd("Ad Info API failed", RakutenAdErrorCode.NetworkError);
            }
        }
    }

    @Override
    public void onAdSDKResponse(String requestId, JSONObject jso) {
        AdSdkHttpClient client = pendingRequests.get(requestId);
        if (client != null) {
            // The client that sent the request parses its own answer. Only an ExtendedResponse
            // loads a page; any other result is dropped.
            Object obj = client.parseResponse(jso);
            pendingRequests.remove(requestId);
            if (obj instanceof ExtendedResponse) {
                loadAdUrl((ExtendedResponse) obj);
            }
        }
    }

    /**
     * When Ad is successfully loaded into webview
     */
    protected void onAdLoaded() {
        // The first page finish after requestAdInfo sends the impression and calls didReceiveAd;
        // later finishes do nothing until the next request.
        if (awaitingAd) {
            awaitingAd = false;
            trackImpression(adType);
            if (listener != null) {
                listener.didReceiveAd();
            }
        }
    }

    public static void startActivityFromContext(Context context, Intent intent) {
        // Logs a fixed message through the imported Logger before each start.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            // A null intent starts nothing.
            return;
        }
        context.startActivity(intent);
    }
}
