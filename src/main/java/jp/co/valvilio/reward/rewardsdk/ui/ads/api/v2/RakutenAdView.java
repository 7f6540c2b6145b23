/*
 * A banner-sized ad view. Only the one-argument constructor calls initViews; the constructors that
 * take attributes just call super. initViews sets adSize from the banner size, creates a WebView,
 * sets it up through the inherited initWebView, and adds it at the banner's width and height
 * converted from dp to pixels.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

/**
 * The ad view that a host app puts in its layout (with a locationId) or creates in code
 */
public class RakutenAdView extends RakutenAdCommonView {

    public RakutenAdView(Context context) {
        super(context);
        initViews();
    }

    public RakutenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RakutenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        RAdSize size = RAdSize.BANNER;
        adSize = size.toAPI();
        webView = new WebView(getContext());
        initWebView(getContext());
        // The banner's dp size becomes the web view's fixed pixel size, so its layout size does
        // not depend on what the web page contains.
        addView(webView, new LayoutParams(ViewUtils.dpToPx(getResources(), size.getW()),
                ViewUtils.dpToPx(getResources(), size.getH())));
    }
}
