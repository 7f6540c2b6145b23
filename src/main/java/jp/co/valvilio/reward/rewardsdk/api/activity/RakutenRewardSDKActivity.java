/*
 * A full-screen in-app browser that hosts the reward web pages in a WebView under a native title
 * bar and a thin progress bar. onCreate builds the layout, attaches a JavaScript bridge, syncs the
 * session and loads the starting URL. The two inner WebView and Chrome client classes report page
 * start, progress, finish and errors. From the current URL they set the progress bar, the title
 * text and which title-bar buttons are shown. The back key, the back and settings buttons, and
 * ad-URL handling all go through the shared webView and loadUrl from the base activity.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.safedk.android.utils.Logger;

import jp.co.valvilio.reward.rewardsdk.api.js.RakutenRewardSDKJS;
import jp.co.valvilio.reward.rewardsdk.session.SdkSessionManager;
import jp.co.valvilio.reward.rewardsdk.config.Environment;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.exception.CryptoException;
import jp.co.valvilio.reward.rewardsdk.util.ResourceTypes;
import jp.co.valvilio.reward.rewardsdk.util.UrlValidator;
import jp.co.valvilio.reward.rewardsdk.network.http.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.ui.EncodedImageDrawable;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

/**
 * The title-bar views are held as fields because the WebView client callbacks update them on every
 * page load. They are created in createTitleBar, so they are non-null only after onCreate has
 * reached that call.
 */
public class RakutenRewardSDKActivity extends RakutenRewardBrowserBaseActivity {

    private ImageButton backButton;
    private ImageButton settingButton;
    private ImageButton closeButton;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Pixel size of one title-bar button. It is kept so updateTitleWidth can recompute the title
     * width after a configuration change without converting from dp again.
     */
    private int buttonSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentView = new LinearLayout(this);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setLayoutParams(parentParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Must run before setContentView, which happens further down; Android rejects window
        // features requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView.addView(createTitleBar());

        // One-pixel gray rule between the title bar and the progress bar.
        View horizontal = new View(this);
        LinearLayout.LayoutParams fullWidth = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fullWidth.height = 1;
        horizontal.setLayoutParams(fullWidth);
        horizontal.setBackgroundColor(Color.GRAY);
        contentView.addView(horizontal);

        progressBar = createProgressBar();
        contentView.addView(progressBar);

        webView = new WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        configureWebView();
        webView.setWebViewClient(new SDKWebViewClient());
        webView.setWebChromeClient(new ProgressManagedChromeClient());
        // First-pass height: screenHeight minus the 90 dp reserved for the chrome, minus the 1 px
        // rule. If 90 dp converts to 180 px on a 1920 px screen, the WebView gets 1739 px until
        // the posted runnable below corrects it.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - ViewUtils.dpToPx(getResources(), 90) - 1));
        // self adjust height
        webView.post(new Runnable() {
            @Override
            public void run() {
              // The runnable runs after layout, once the decor view can report its visible frame.
              // The frame's top is taken as the status-bar height.
              Rect rect = new Rect();
              Window window = getWindow();
              window.getDecorView().getWindowVisibleDisplayFrame(rect);
              int statusBarHeight = rect.top;
              // Second-pass height subtracts the measured status-bar height and 46 dp instead of
              // the earlier fixed 90 dp. With a 72 px status bar and 46 dp as 92 px on a 1920 px
              // screen, this gives 1756 px.
              webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - statusBarHeight - ViewUtils.dpToPx(getResources(), 46)));
            }
        });

        webView.getSettings().setDomStorageEnabled(true);
        configureWebView();
        webView.clearCache(true);
        webView.setWebViewClient(new SDKWebViewClient());
        webView.setWebChromeClient(new ProgressManagedChromeClient());
        // The bridge is exposed to page JavaScript under the simple class name of the bridge type,
        // so pages must use that exact name.
        webView.addJavascriptInterface(new RakutenRewardSDKJS(this), RakutenRewardSDKJS.class.getSimpleName());
        contentView.addView(webView);
        setContentView(contentView);
        // The session is synced before the first load, so the starting page opens with the current
        // session.
        syncSession();
        // A fresh launch loads initialUrl. When a non-empty saved state is present, no URL is
        // loaded here.
        if(savedInstanceState == null || savedInstanceState.isEmpty()) {
            loadUrl(initialUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity is torn down, the session manager singleton is handed a false state
        // with null values.
        SdkSessionManager.getInstance().updateState(false, null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling: on an ad URL it jumps to the reward home page instead of stepping
        // back. Otherwise it steps back through WebView history, unless the current page is
        // already the reward home. In every other case the key goes to the superclass, including
        // when there is no history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            String url = webView.getUrl();
            if(UrlValidator.isAdUrl(url)) {
                navigateHome();
                return true;
            } else if(webView.canGoBack() && !UrlValidator.isRewardHomeUrl(url)) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posting onto the WebView's message queue makes the load run on the thread that owns the
     * view. This lets callers that are not on the UI thread use this method.
     */
    public void loadWebViewWithURL(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 returning RESULT_OK triggers a refresh. pageLoaded is reset and
        // the session is re-synced before the reload, so the reloaded page sees the updated
        // session.
        if(requestCode == 101 && resultCode == RESULT_OK) {
            pageLoaded = false;
            syncSession();
            webView.reload();
        }
    }

    /**
     * Builds the horizontal row in this order: back button, transparent spacer, title text,
     * settings button, close button, trailing spacer. Each slot except the title is buttonSize
     * square.
     */
    protected LinearLayout createTitleBar() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        LinearLayoutCompat.LayoutParams llParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llParams);

        buttonSize = ViewUtils.dpToPx(getResources(), 44);
        backButton = createIconButton(buttonSize);
        // Screens with density above 2 get the larger embedded icon bitmap, and others get the
        // smaller one. Both are scaled by FIT_CENTER into the same button size.
        if(ViewUtils.getDensity(getResources()) > 2) {
            backButton.setImageDrawable(new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAADbUlEQVR4Xu2bWetOURSHn785Y1zzCdxIJIQkMss8ZZ4yD0kSMibJkCFTMoZCZjImUxJ3PgL3ZpmiX2112p1c7WFx3n35XrxnP89Za+991lmnjoqPuorzUxNQi4CKG6ilwD8QAEOBA0A9YA5wOeScrUfAaOAMUN9BvwHaVkXAKAffoAD8GmhXBQEjHXzDAuxPQBFx8X8XMBw4CzTy4CcDp0PC67+srQFa8M6VwE8FToWGtyZgMHChBH46cCIGvCUBA11u+2E/EzgWC96KgAHAJe/O/wJmAEdjwlsQ0N/BNy6ACn4WcCQ2fG4B/dyprokHr9Pe4RTwOQX0dXe+qQc/FziYCj6XgD7AFcCHnw/sTwmfQ0Bv4FoJ/EJgX2r41AJ6ATdK4BcDe3LApxTQE7jpwev6S4FdueBTCejh4Jt5oMuAnTnhUwjo7uBbeKDLge254WML6ObgW3qgK4BtFuBjCujq4Ft5oCuBrVbgYwnoAtwCfPhVwBZL8DEEdAbulMCvATZZgw8toBNwtwR+HbDeInxIAR0dfGsPVOASYHaEKIl1AO4BbTzKjcBas+RuYiEEvALae6CbgdXW4UOlwAegeQH2G6AzwMuqCNAKv8GDfQvomf+FdQkhUkCM2t91yCmOd4CqPs8tSwglQIzKex12fAmq+z2zKiGkADFq5fcXP0WCyt5PLUoILUCM2vv97e+9k/DEmoQYAsQoAf7pT7uFIuGxJQmxBIhRqaCUKI6PTsIjKxJiChCjFkUtjsXxyUl4aEFCbAFi1PboPwZ/BgYBD3JLSCFAjKoC+YUQSRgC3M8pIZUAMaoO6JfCJGGYe5LM4iGlAAGqEuwXQyVBXSG3cxhILUCMS4AdXnfKFydBpbSkI4cAAS5yL0SK1//qJOgFSrKRS4AAFwC7vUjQo/QI4HoqAzkFiHEesLdEgnoEr6aQkFuAGNUQodfixbkoEsaEbostE2pBgOalZqhDJRLGhW6M9CVYEaB5qR1OrTFqiv4zFAkTXPtclIywJECA05yEP83R+u27k3A+hgFrAsQ4xXWIFSX8cBLURRp0WBQgwEmuR7AoQc3SY0Ong1UBkjAROF74VkC/Vep7AQGPB04WJFTme4FinutQpMOSFsPZru8g2DpgOQWCQf7tj2oCkmg2fJFaBBi+OUmmVvkI+A2PLYxBBCWd3AAAAABJRU5ErkJggg==").toDrawable(this));
        } else {
            backButton.setImageDrawable(new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAABoElEQVRYR93XuWsXQRjG8U96RUWNB1HjhUehIQeiWBhECfl/vTAkVUREUQko3okXxhjxaMRKXnhT2M3ODvmh22wzy/c7zzMzzA4Z8DM0YL7/TmA3ruE3Lpak2zKBgM/hDB5gcjMFdiX8LJ5gGp83S2BnwsfwNOGrJfAY07eCHQkfxzNcwqdSeF+B7QmfwPOc+ccu8D4C2xIeC+1Fwj90hdcKBPw2pvAy4e9r4DUCAb+Fc3iVnVfDuwoE/AbO43XC39XOfOO70l2wFTdxAW8S/rYvvDSBLTnzOFpXEr7cAl4qEJ1fRcw49nkk0OwpqSC22THcwQx+NqMXnoRHsICDWMQsfrSSKEkgWIdT4lAmERLfW0iUCgRrNCXifTfr6C3RRSAkIoGoIxK5l4uzl0RXgZCItRASsTbu4wq+1dZRIxCsAylxNG8/sU2/1kjUCgRrBPM4joeZxHpXiT4CwdqfEifwKCW+dJHoKxCsfSlxEo9TYq1UooVAsPamxCks4TKKJFoJhMSelDg9iGv5RuLDuI5fg/gxKa39r3EtK/g3Bf4AQ+dKIVIobJgAAAAASUVORK5CYII=").toDrawable(this));
        }

        backButton.setOnClickListener(new BackClickListener());
        linearLayout.addView(backButton);

        // Invisible spacer as wide as a button, so the title sits between balanced gaps.
        View verticalDivider1 = new View(this);
        LinearLayout.LayoutParams vdSepLayoutParams1 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        verticalDivider1.setLayoutParams(vdSepLayoutParams1);
        verticalDivider1.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(verticalDivider1);

        titleView = new TextView(this);
        titleView.setTextColor(ResourceTypes.getBrandGray());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        // Title width is the screen width minus four button widths. If 44 dp is 88 px on a 1080 px
        // screen, the title gets 1080 - 352 = 728 px, and longer text is cut with an ellipsis on
        // one line.
        int width = (ViewUtils.getScreenWidth(this) ) - (buttonSize * 4);
        LinearLayoutCompat.LayoutParams titleLayoutParams = new LinearLayoutCompat.LayoutParams(width, buttonSize);
        titleView.setLayoutParams(titleLayoutParams);
        linearLayout.addView(titleView);

        settingButton = createIconButton(buttonSize);
        settingButton.setImageDrawable(new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAADYAAAA2CAYAAACMRWrdAAAE10lEQVRoQ92aj5GMQRDF+zIgAyJABmRABIgAESACRIAIyAARkAEZIALqt/W16uvr6e7Z3dlTN1VKlZ1vpl+//vNmxplc0XF2RXHJamDXROT2wHk/RIQ/S8ZqYF8TYL9E5M4qcCuBPRKRtwUd70Tk8QrKVgL7LiI3NqO/iQgMMXx43lzB2ipg90Xkg2HCG29BL2FtFph6+3MRPoACHCMy3IYpTAJcGfVL6578DvOtMQOM6vZpCyU2+Sgi70XEg8SQn2b3e8EcfmYOcxnkGQ6wg/2ebA7SeW12u8AsKO8xSvabzTAMeC4iMMLgN9iIxisReWrmAQ4n8S2ARm2iBa4DLANVhcVLEXkxmERhIdf2GSW4ClgECs8Sig9NHkXGdfqUZS1aAwaJBv4mDSyLKbgKmM2DKBfwOqEDSC3tNjRHBcGCuLt9r+HLbxgN21aZEOYe3Ch/S0lly3IWVhiDgVOVy1Gk1c/2PM8ijKFmdAx7YMUYykE9STjgocsc5CvFiYEDkGThqIB5D7FQu5cs8ICNoGci8npfYHxHXBNmGvtLtF3DCV57Xk+aeplj7FfJo4ZNR5ky5eAqFNWiQ7Qd1ZKQ1lKtBaaSZdYb0ynRBWb7TbeIEL4kuoaxpw2A9CjypGoLrAFjOkq7ywnbSu2k3eZXjdeCpBiRt1lRohVgQ6YtzzkuAxY130qJs7htEboZRsP0bxG5tbGoRjKHdWklGTi/LushwhHjFxiPgEG7qmofPpVGQ9TClgVEWY5OAMzVnsT8tC9tyibSlnrSIKz/OcYCI0ExapQTgMLI7Nxkw4VNYCHLH1/Co+OLdS4VGmeMlD/s7bSsBeZ1IQvO6L6Zw6M11h9fRsccXyXRp+xpQ5o5O/1ogf0xX4JcVXW3CdlTM5UOdjvDH19m70AAB4sqwlNg3WppDbcNdKi6B0jtNd3styx5Ye8RY6cGdohT/mtgJ2OMChhd1GQ5Y/vMITmWiltnQHRIvZBjWVWkmFT37L4qdq+vbdGpehm4qIKU/dGFz+5oZXMJ9Hhdq4tnhyZLj8gA+tvfqo/ZgyP7VX2M1hCVeG1NVGJICI8teGN0UVMpD3/EoTmzmb8zxHkYqZeq2FKJay+E1fF64bMDpKPSigrSdvqqz0QC2N6FRE9LHZVic5io0V4bRlC3rM9c6uC0zkuL9fiDQnr5Js78cwz5vOkCs7lQhYzugTEoAlj3soc5sKQ3yJVCOcl5bKaUq8FeWM++ZnrGqiLTuvPw3qpyrPL+vr/bHCvbQicUbZ8hronvyxietVRTVsCmFjsB2raTK2D2RJw9CZ0A026LdlpUwKzqzooGVY8Sr8f06tYpcgRG84eqO7qa84+KwyIyAyySPIQqms3KHAXnX0siMCPdR3Twvb2oiV5bhv2sAnbI+xhAqgpqIyICrk76skkw2w/Tkl8BYzPAUWpHFyhqkP3vDvpvmbaMXjQJwdFlkgV+lD7GglEY6EYaNip0rUrJ7iH9kxBhxVrRfeYUKCZ3GNNFPbjsMNq5Oe7MUREOi+xfMtVR96MSrpUrK/GWjahN+OPNzKm51VpmGGstuE2qtN3Uk9DMxocw1t0nusOPvt3nuq20YRVjbNz5fxzdI1AJxE9YCYy9suekzgvLNKBThOLeRh3jw9WMHcPGvdb4CyGyXEaowvAiAAAAAElFTkSuQmCC").toDrawable(this));
        settingButton.setOnClickListener(new SettingClickListener());
        linearLayout.addView(settingButton);

        closeButton = createIconButton(buttonSize);
        if(ViewUtils.getDensity(getResources()) > 2) {
            closeButton.setImageDrawable(new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAACIUlEQVR4Xu3bMUrEQBTG8W/xFBYeyM5CELQUBMHzaKWdhWKhlRcST6EgDxIIkkxm3rz3zUwmtmbX+f/ysiuzmwM6/zl03o8dYJ+AzgX2SyAwAKcAHoff3wL4aGxYzgDcD2u+BvA5t/7QBHwDOB4e9AvgEsBrIwgXAJ4BHA3r/QJwkgMgj20F4X+8rF0FICP0NlFsAWEuXk7cOYD31AmQ45eesMbLYWmtVwBeli7dmHeBFhBU8YISA1D7JKjjUwBqRciKTwWoDSE7XgNQC4JJvBagNIJZfA5AKQTT+FwANoJ5vAUAC8El3grAG8Et3hLAC8E13hrAGsE93gPACoES7wWQi0CL9wTQIlDjvQFSEejxDIBYhCLxLIA1BNmTmG5gyvGyjRXcyZGDLH5iN0Qs/tbSWZbnHndvx3jalhsTYGkSprj0nWc2QAiBHs98DZie5blLgT7644LYE7AUP66HPgVMgK5fBEOfLWz+bTDmg5XN/iMUEz9e/0UQPF8DUuKLIXgBaOKLIHgA5MTTEawBLOKpCJYAlvE0BCsAj3gKggWAZ7w7Qi4AI94VIQeAGe+GoAUoEe+CoAEoGW+OkApQQ7wpQgpATfFmCLEANcabIMQA1ByfjbAG0EJ8FkIIoPsvS0/vFyi2ba34SGpualVfl+/+hgm5ZeYJwA+Au0ZvmXkY1n+juWVGMX3tPWTtXaC9osQV7wCJYJs7fJ+AzZ3SxKA/JvogUJaRkH4AAAAASUVORK5CYII=").toDrawable(this));
        } else {
            closeButton.setImageDrawable(new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAABCklEQVRYR9WXMRLCIBBFXzovoJew1NbC1gNbamGrpafwApYOjplhkgB/mVViSrL8/wK7C+lo/HSN/ZkdwAVYAAfg4bw6S+AIPIFdrz1cgSuwAe7A3hEimJ+BNXADtimAFXD6BHpBxOYjzakc8ITImodVSCVhcaKQH5JGrgokgQSIPLdUhrJQBGKaUwIIuhZBS+ybWQFQIczmFoASRJW5FSAFEcb7JmPuHeoWxMk+/NrwLnQ4s3nNCvQgMUQYqzL/W4CmWzCV7T9Lwlypfb0MFQMlZnR0KGVoEbbESq3YLGg8O7JnQY35VJ/I9ohZXkiaXsk8zaXtmN21vPmPiXDZ9Q1RGpGv40CtOcALTZmKIQ7ivAkAAAAASUVORK5CYII=").toDrawable(this));
        }
        closeButton.setOnClickListener(new CloseClickListener());
        linearLayout.addView(closeButton);

        View verticalDivider2 = new View(this);
        LinearLayout.LayoutParams vdSepLayoutParams2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // Trailing spacer closes the row. Unlike the first spacer, it has no background color set.
        vdSepLayoutParams2.gravity = Gravity.RIGHT;
        verticalDivider2.setLayoutParams(vdSepLayoutParams2);
        linearLayout.addView(verticalDivider2);
        return linearLayout;
    }

    /**
     * Shared factory for the three title-bar buttons: a square of the given size with a
     * transparent background, and the icon scaled to fit inside.
     */
    private ImageButton createIconButton(int buttonSize) {
        ImageButton button = new ImageButton(this);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        button.setLayoutParams(buttonLayoutParams);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private ProgressBar createProgressBar() {
        // The horizontal style turns the bar into a determinate 0–100 strip. It is 2 dp tall and
        // starts at zero, and the Chrome client feeds it page progress.
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        pb.setBackgroundColor(Color.WHITE);
        pb.setIndeterminate(false);
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getResources(), 2));
        pb.setLayoutParams(progressBarLayoutParams);
        pb.setVisibility(View.VISIBLE);
        pb.setProgress(0);
        pb.setProgressDrawable(createProgressDrawable(this));
        return pb;
    }

    /**
     * Layered drawable: a blue fill wrapped in a ClipDrawable that reveals it from the left edge
     * in proportion to its level. For example, half the level shows the left half. A fully
     * transparent layer is drawn over it, so only the blue part is visible.
     */
    private Drawable createProgressDrawable(Context ctx) {
        ShapeDrawable bg = new ShapeDrawable();
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.getPaint().setColor(ViewUtils.getColor(ctx, android.R.color.transparent));

        ShapeDrawable progDrawable = new ShapeDrawable();
        progDrawable.getPaint().setStyle(Paint.Style.FILL);
        progDrawable.getPaint().setColor(ViewUtils.getColor(ctx, android.R.color.holo_blue_bright));

        ClipDrawable progress = new ClipDrawable(progDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return new LayerDrawable(new Drawable[] { progress, bg });
    }

    /**
     * Used at page start, when history state for the new page is not yet settled. It hides the
     * back button only on the claim-point and reward-home pages.
     */
    private void updateBackButtonForUrl(String url) {
        backButton.setVisibility( (UrlValidator.isClaimPointUrl(url) || UrlValidator.isRewardHomeUrl(url)) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Used once a page finishes or fails. It also hides the back button when the WebView has no
     * history, so the button only shows when a back step is possible and the page is neither
     * claim-point nor home.
     */
    private void updateBackButtonVisibility(boolean canGoBack, String url) {
        backButton.setVisibility( (!canGoBack || UrlValidator.isClaimPointUrl(url) || UrlValidator.isRewardHomeUrl(url)) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The settings button shows only on reward-host pages other than point history, settings, ad
     * and claim-point pages. Any non-reward host hides it.
     */
    private void updateSettingButton(String url) {
        settingButton.setVisibility(
                (UrlValidator.isPointHistoryUrl(url)
                        || UrlValidator.isSettingUrl(url)
                        || UrlValidator.isAdUrl(url)
                        || UrlValidator.isClaimPointUrl(url)
                        || !UrlValidator.isRewardHostUrl(url)) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The close button hides only on the claim-point page, so that page cannot be left through the
     * title bar.
     */
    private void updateCloseButton(String url) {
        closeButton.setVisibility(UrlValidator.isClaimPointUrl(url) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Settings and point-history pages take their titles from configuration. Every other page uses
     * the title the WebView reports.
     */
    private void updateTitle(String url, String defaultTitle) {
        if(UrlValidator.isSettingUrl(url)) {
            titleView.setText(RewardConfig.getInstance().getValue("rewardsettingtitle"));
        } else {
            if(UrlValidator.isPointHistoryUrl(url)) {
                titleView.setText(RewardConfig.getInstance().getValue("rewardpointhistorytitle"));
            } else {
                titleView.setText(defaultTitle);
            }
        }
    }

    /**
     * Recomputes the same width formula as createTitleBar from the current screen width, for use
     * after rotation.
     */
    private void updateTitleWidth() {
        int width = (ViewUtils.getScreenWidth(this) - (buttonSize * 4));
        ViewGroup.LayoutParams titleLayoutParams = titleView.getLayoutParams();
        titleLayoutParams.width = width;
        titleView.setLayoutParams(titleLayoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers a configuration change that arrives before the title bar exists.
        if(titleView != null) {
            updateTitleWidth();
        }
    }

    /**
     * A page counts as a reward page when its current URL contains the configured reward host as a
     * substring. A null URL counts as not a reward page.
     */
    private boolean isRewardPage(final WebView webview) {
        return webview.getUrl() != null && webview.getUrl().contains(RewardConfig.getInstance().getValue("rewardhost"));
    }

    private boolean isExternalUrl(String url) {
        return url != null && !"".equals(url) && !url.startsWith("file:") && !url.startsWith("http") && !url.startsWith("https");
    }

    private void openInBrowser(final WebView view, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // NEW_TASK allows the start from a non-activity context, and MULTIPLE_TASK lets the target
        // open in a task of its own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            // Any exception from the start, such as no app handling the scheme, is caught and
            // logged, and the WebView stays on its page.
            startActivityFromContext(view.getContext(), i);
        } catch (Exception e) {
            Log.w("RakutenRewardSDK", "Cannot open this URL style");
        }
    }

    /**
     * Builds the home URL from the configured host, port and home path. If the builder throws
     * CryptoException, url stays null and nothing is loaded, so the current page remains.
     */
    private void navigateHome() {
        String url = null;
        try {
            url = new UrlBuilder()
                    .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                    .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                    .addPathSegment(RewardConfig.getInstance().getValue("rewardhome"))
                    .build();
        } catch (CryptoException e) {
            Log.w("RakutenRewardSDK", "Home URL is invalid");
        }
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * Returns the text after the first occurrence of separator, or null if it does not occur. For
     * example, "ab:cd" with separator "ab:" gives "cd".
     */
    private String substringAfter(String str, String separator) {
        int startIndex = str.indexOf(separator);
        if (startIndex >= 0) {
            return str.substring(startIndex + separator.length());
        }

        return null;
    }

    /**
     * The title-bar back button repeats the back-key rules, except that it has no reward-home
     * check. It is hidden on home by the visibility updates instead.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(UrlValidator.isAdUrl(webView.getUrl())) {
                navigateHome();
            } else if(webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    /**
     * Closing finishes the activity directly, whatever page is showing.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Loads the settings page built from the configured host, port and settings path. A
     * CryptoException from the builder leaves url null, so nothing is loaded.
     */
    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String url = null;
            try {
                url = new UrlBuilder()
                        .setBaseUrl(RewardConfig.getInstance().getValue("rewardhost"))
                        .setPort(RewardConfig.getInstance().getValue("rewardapiport"))
                        .addPathSegment(RewardConfig.getInstance().getValue("rewardsetting"))
                        .build();
            } catch (CryptoException e) {
                Log.w("RakutenRewardSDK", "Setting URL is invalid");
            }
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    /**
     * Forwards WebView load progress (0–100) to the progress bar after the base client has handled
     * it.
     */
    private class ProgressManagedChromeClient extends DefaultChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Keeps the title bar and progress bar in step with navigation, and routes ad, staging-login
     * and external-scheme URLs away from normal loading.
     */
    private class SDKWebViewClient extends DefaultWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Finish hides the progress bar and applies all URL-based title-bar rules. Here the
            // back button also uses canGoBack.
            progressBar.setVisibility(View.INVISIBLE);
            updateTitle(url, view.getTitle());
            updateBackButtonVisibility(view.canGoBack(), url);
            updateSettingButton(url);
            updateCloseButton(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Progress is reset to zero before showing the bar, so it does not start from the
            // previous page's 100.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            updateBackButtonForUrl(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            // On API 19 to 22, ads-protocol URLs are opened in the SDK browser activity
            if(currentApiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    currentApiVersion < Build.VERSION_CODES.M &&
                    url.contains(RewardConfig.getInstance().getValue("rewardadsprotocol"))) {
                // The current load is stopped first, so the WebView does not keep fetching the ad
                // URL itself.
                view.stopLoading();
                // The ad-protocol marker is removed from the URL. The rest is passed to the
                // separate browser activity under the "weburl" extra.
                String adUrl = url.replace(RewardConfig.getInstance().getValue("rewardadsprotocol"), "");
                Intent intent = new Intent(RakutenRewardSDKActivity.this, RakutenRewardBrowserActivity.class);
                intent.putExtra("weburl", adUrl);
                startActivityFromActivity(RakutenRewardSDKActivity.this, intent);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In the staging environment, any URL containing the staging login host is rewritten
            // to the non-staging host and loaded directly. Returning true stops the WebView from
            // loading the original.
            if(RewardConfig.getInstance().getEnvironment() == Environment.STG && url.contains("stg.login.example")) {
                view.stopLoading();
                loadUrlInWebView(view, url.replace("stg.login.example", "login.example"));
                return true;
            }
            if(isExternalUrl(url)) {
                String externalProtocol = RewardConfig.getInstance().getValue("rewardadsdkexternalprotocol");
                // URLs with the configured external prefix lose everything up to and including it
                // before being handed to the system. startsWith has already matched, so
                // substringAfter finds the prefix and does not return null here.
                String externalUrl = url.startsWith(externalProtocol) ? substringAfter(url, externalProtocol) : url;
                openInBrowser(view, externalUrl);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The base error handling runs only when the WebView's current URL is a reward page.
            // On other pages the error is left as is, but the progress bar and back button are
            // still updated.
            if (isRewardPage(view)) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            progressBar.setVisibility(View.INVISIBLE);
            // The legacy overload has the failing URL, so back-button rules use it. The newer
            // overloads below use the WebView's current URL instead.
            updateBackButtonVisibility(view.canGoBack(), failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (isRewardPage(view)) {
                super.onReceivedError(view, request, error);
            }
            progressBar.setVisibility(View.INVISIBLE);
            updateBackButtonVisibility(view.canGoBack(), view.getUrl());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (isRewardPage(view)) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
            progressBar.setVisibility(View.INVISIBLE);
            updateBackButtonVisibility(view.canGoBack(), view.getUrl());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Unlike the other error callbacks, SSL errors always reach the base handler, whatever
            // page is showing.
            super.onReceivedSslError(view, handler, error);
            progressBar.setVisibility(View.INVISIBLE);
            updateBackButtonVisibility(view.canGoBack(), view.getUrl());
        }
    }

    /**
     * Logs a call marker, then starts the intent from the given context. A null intent returns
     * without starting anything.
     */
    public static void startActivityFromContext(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Same as startActivityFromContext but started from an activity. It is used for the ad
     * browser, whose intent carries no NEW_TASK flag.
     */
    public static void startActivityFromActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
