/*
 * Shows a web page inside an in-app browser built entirely in code: a title bar with a centred
 * page title and a close button, a thin progress bar, a WebView, and a bottom toolbar with back,
 * forward and reload buttons. onCreate builds the views top to bottom, then loads initialUrl only
 * on a fresh start. The WebView client and chrome client inner classes drive the shared
 * progressBar, titleView and navigation buttons as pages start, progress, finish or fail. A page
 * whose URL exactly matches one of the "closeurls" intent extras ends the activity with RESULT_OK
 * after syncing cookies.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.List;

import jp.co.valvilio.reward.rewardsdk.config.Environment;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.util.ResourceTypes;
import jp.co.valvilio.reward.rewardsdk.ui.EncodedImageDrawable;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.util.cookie.CookieHelper;

/**
 * Relies on the inherited webView, screenHeight, initialUrl and useCache members, which onCreate
 * and the inner classes read and write.
 */
public class RakutenRewardBrowserActivity extends RakutenRewardBrowserBaseActivity {

    private TextView titleView;
    private ProgressBar progressBar;
    private ImageButton reloadButton;
    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    /**
     * Taken from the launching intent; it may be null when the extra is absent, and onPageFinished
     * checks for that before looping.
     */
    private List<String> closeUrls;
    /**
     * Set in createTitleBar; updateTitleWidth reads it, so it must run after the title bar has
     * been built.
     */
    private int buttonSize;

    /**
     * Error callbacks use this to forward failures to the default handling only while the
     * WebView's current URL contains the configured "rewardhost" value; a null current URL counts
     * as not a reward page.
     */
    private boolean isRewardPage(WebView view) {
        return view.getUrl() != null &&
                view.getUrl().contains(RewardConfig.getInstance().getValue("rewardhost"));
    }


    /**
     * Builds the drawable for the horizontal progress bar from two layers: a blue fill wrapped in
     * a ClipDrawable and a transparent fill.
     */
    private Drawable createProgressDrawable(Context context) {
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(ViewUtils.getColor(context, android.R.color.transparent));
        ShapeDrawable progressDrawable = new ShapeDrawable();
        progressDrawable.getPaint().setStyle(Paint.Style.FILL);
        progressDrawable.getPaint().setColor(ViewUtils.getColor(context, android.R.color.holo_blue_bright));
        // A horizontal ClipDrawable anchored left shows only the share of its width given by its
        // level, so at 40 percent progress only the left 40 percent of the blue fill is drawn.
        ClipDrawable p = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return new LayerDrawable(new Drawable[]{p, background});
    }


    /**
     * Gives the title the screen width minus room for the two square buttons-sized blocks beside
     * it. For example, a 1080 px wide screen with a buttonSize of 132 px gives a title 816 px
     * wide.
     */
    private void updateTitleWidth() {
        int screenWidth = ViewUtils.getScreenWidth(this);
        int width = screenWidth - buttonSize * 2;
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.width = width;
        titleView.setLayoutParams(params);
    }


    /**
     * Builds the 44 dp bottom toolbar. Back and forward sit at the left, reload is pushed to the
     * right, and the button fields are stored for updateNavigationButtons and the click listeners.
     */
    private LinearLayout createToolbar() {
        LinearLayout bottomBar = new LinearLayout(this);
        LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getResources(), 44));
        bottomBarParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setBackgroundColor(Color.GRAY);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // This local holds the same 44 dp size the field gets in createTitleBar, so the toolbar
        // can be built whichever method runs first.
        int buttonSize = ViewUtils.dpToPx(getResources(), 44);

        backButton = new ImageButton(this);
        backButton.setOnClickListener(new BackButtonClick());
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        backButton.setLayoutParams(backButtonParams);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        EncodedImageDrawable backButtonDrawable = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAEwAAABMCAYAAADHl1ErAAAC0ElEQVR4Xu2c603FMAyFnQ3uCIzACIzACGwAGwATMAIjwGpMYGQplSwrfSTXcV7O3xu1zSfnXPvUTQAfWQRC1myfDA5MBAEiPgHALYTwm4oPBxapIOINAL4A4AUAPkMIHw5sR1IQkeC8UmTFKQ4sxQoRn2NUPYjfHRgHgoiPERTpVWo4MKISdeodAN5O/vAdGCISJIK16dQRs3WBxTThGwCkTjkwoVMEiEDt6ZQDYzq1bb/S2mSNLYmIlHRS8nlFp9aNsKhTBIrSBY0xZ4QhIukU/fNRZGmOuYDFfIp0ipczDmynnKFooqjKSRNyYY4fYRfKmVwoc4q+sF00ocwHLGG7OLBM28WBKZYzmjD7Fv0M20UTypgalmm7rAus0HZZD1gsZ6juIz+919Few1g5Q1l676MtMEXbxQp0G2BRpyiiSlxPKzip+9gCq2i7WEG0AWZgu8wD7OAtstUiNe9TL8KMbRdNKLaZfiPbZUxgDW2XsYB1Xs5owrxPw2KaUPoWWXMhVtcqA9ah7dI9MMrQfxTeJFstVOs+ZRFGdx+saG4PbHuCQWyZfoAxcLRNNfsYtBapeZ3yLbn3FJ1ay1rQ9IExfbvSM6q1EKvr1AEm9G2mPK0uMKFvuf2kVlGTcx8bYAyc/LIi52F7mGsLjOnb9u1ODxBynsEeGIu2s68uchZiNbcdMAbOohFOC2h7YKLMqtVqORcwkYbUaOadE9gAZVYfW/KgzNL6IGHuCOOr68xG6jvCBDhqJ2/d3TMOsE7KrPGAMXA5H4auo2FHK23wMmbcCEvom4WNNAcwtk33jk/wLXmyVWvZSHNFWCJ/07aR5gUm0hCt9tD5gSnbSOsAU7KR1gImbKSSMmtNYHfYSGsDE/p25VwLB8ag0SEgZyenODCZAJ90VTqwA7eXupHk23oHdlZkim4kB3YGjOVvVC38+SmbV4hdmOPnuF6AxKf8A6TvZ1y4XTGqAAAAAElFTkSuQmCC");
        backButton.setImageDrawable(backButtonDrawable.toDrawable(this));
        bottomBar.addView(backButton);

        forwardButton = new ImageButton(this);
        forwardButton.setOnClickListener(new ForwardButtonClick());
        LinearLayout.LayoutParams forwardButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // The 8 dp left margin puts a small gap between the back and forward buttons.
        forwardButtonParams.setMargins(ViewUtils.dpToPx(getResources(), 8), 0,
                0, 0);
        forwardButton.setLayoutParams(forwardButtonParams);
        forwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        forwardButton.setBackgroundColor(Color.TRANSPARENT);
        EncodedImageDrawable forwardButtonDrawable = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAEwAAABMCAYAAADHl1ErAAACeUlEQVR4Xu3c7VGEMBAG4E0FtqYlWIIV6HVwdmAJlmAJV4IlXAc4r2dOnBsJgd1kP8JfOGZ4hCX7kphobFUCqerocTAtgk3TdE9E55TSx7C6CJTAXojomYjeiOgppXSODrcWDE7Aek0pATHsVgOWkT5/7rb3iGpbwLIT6hoe01MkuD1g2elIRIco9Y0DLNc3oAHP9cYFNq9vj56HIdxg8/oGOLwgXG1SYBnpQERHT/VNGizXN7xNMfg1v7UAy0gYfgDOdJvVEizD4U7DG9VkfesBdm2zLNa3XmDzYQjuNjP1rTeYuTZLC9i8vqmOkbSBXeub1hhJI5jqGEkzmMo2ywKYqhjJEpiKGMkaWPcYySpYhsN3BQxDmrVZ1sGax0hewJrFSJ7A5sMQ9KciMZJHMNEYyTOYSIzkHYy9zYoCxhYjRQPbHSNFBdscI0UG29RmDbDfL6UYtxW/1g+w20/Li7ORBtgtGGZaPvzXKQywv2DFuSAD7AK2OiaKDlY93yMqGOrUphmTEcF2zcmNBLZqnFWawBYBDHk/27xbz2AiK1e8gomtjfIGJr46xQtYs/VP1sG+61TLqZ+WwbpMLrYIVt3OlMZWNfstgeHx675AwgpYMXapuUv2HKsdbHXssgeh5rdawVjbmRqQ0rHawDbHLqUL5dqvCWxX7MIFUjqPBjCW2KV0oVz7e4I1a2e4sHCeHmAisQsnytK5WoOJxS7ewMRjFy9gqFOm1kOW4KUeyeaxS+lCufZLgKlrZ7iwuN+SXWMXThTpt6SK2MUKmJrYRTuYqXaGE7O26KuNXThROGqY+thFE9hdpP9AV4JffCRLP464f4BV/tW/AOQUslzVWXEaAAAAAElFTkSuQmCC");
        forwardButton.setImageDrawable(forwardButtonDrawable.toDrawable(this));
        bottomBar.addView(forwardButton);

        // A zero-width Space with weight 1 takes all leftover width, which pushes the reload
        // button to the right edge.
        Space space = new Space(this);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, 0);
        spaceParams.weight = 1;
        space.setLayoutParams(spaceParams);
        bottomBar.addView(space);

        reloadButton = new ImageButton(this);
        reloadButton.setOnClickListener(new ReloadButtonClick());
        LinearLayout.LayoutParams reloadButtonParams = new LinearLayout.LayoutParams(buttonSize,
                buttonSize);
        reloadButtonParams.gravity = Gravity.RIGHT;
        reloadButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        reloadButton.setBackgroundColor(Color.TRANSPARENT);
        reloadButton.setLayoutParams(reloadButtonParams);
        EncodedImageDrawable reloadButtonDrawable = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAFQAAABUCAYAAAAcaxDBAAAGb0lEQVR4Xu2diZEVNxCGpQy8EQAR4I3A3ghsIsAbgSECmwiACMAR2I7AEIFxBIYIjCNo6p+SBs286UPHvDlVtbULb85PfanV0vPubE0J+KZXK7wYEX3rnMPPQ+fcd+Ey+Pc3wiXfhc8+OOc+Oec+eO/j/xU+Sf1piwAlIoD7McD7XgGX+5aA+t4594f3HrCv2q4GlIggbYD4c5DGa7zoR4B1zr323uPv2dvsQIM0/hJgSio898tCcl/MbRZmA5qA/GluUpnXnxVsc6BBtSGRzzJf9NqHA+x9a1PQFCgRwUa+qXQyn+GxnXP4/Q9D+UGICODc8FPTYAZ+rblAem4ToEEqARJAc1t0HPDMCH2ynEe4N0IsRAs/FDo8dCCktToqqAYaYsjfMyUF0H5zzr3NBaj1VmU0AahvtXtIn1cBJSI4HEimtc3qEMYPUegY0cn31hcaH1cMlIhgd+B8LO2qIBuAxfM+8d7Djme1IqBEBKm0hENQ7efeewTXi7dgnl4Ge6s9D+zpXS7UbKAZMF+FQDq7l7U3rf2ciBDSQbu0gUY21CygRITe1eJLAIRxX4VUcvCDtELTECFIDZHHrbUTzUCNDqhZ+GF9gZrjMsI9s6MyAQ29+bfWkyU2pwZIq3ONZsw0AFCBhl78V7E32bamFYxW1zFChZMSc64WoAjapRHQ5mHGTjFAhX94JHl+EWjwhnBEXNsNzAyoSFw/4YCwQA2qjt66bT10bKXCNdchIvgLyfuzqi8B1YJ3jCRWHRqVQjUI00fv/aOp608CNXj1V97756UPvIXzQioS/oNrk16fA/qXMDzDcBKqvroRUOuOIiLJIU86qAugRIS8IoByTQ0dWr/YUtczqP6FlE4BlWznO+/93VIvuMR9lUjnwpYOgIb8IYJ4riEGy8qoLwGh9T2JCEy4qZZBUnoMFIkPLu40j2dbv9DS11PyGAOtHQOVeuIwtnPcgQZb2mtuD1QJlbJSWEtL1Bz3V1KXSKIj/+tSoNKURn/CHA+7hWsq/qVX+xSoFHse0hlNqL40JL1BbJ4CJUZSDq/ukYui9p2P6YAqwbwpsboFta19RgunCFQKlw7r3ac6gIg4Te7saATKjo6892oSurbnt3Q+EXG+phs1RaDcQaf9HPW2ZEchfBHof8yc0eHG7pq2KBUztxEoZxdOh3QpoVI2rrehJ1BNNMPniqe/82GcCpWfaqeEXkoo5pq4GoV7AJVFeAVrf4zCc7XDhNDpxQm0oBs0oLIIV1b0Fjzvqk9RTWQYep5OydiNqok8gRpJWr28AvSw0x4cZmU6pI9DuTzfOVK6DJukRPyNNpb/7L2/yVOKfR8tFT+kY3mJ+pmtT2REmFIepO9Q/8nV8VQvhtqLzCrzSp2/iSqPSXyuwOF0TF89vLTQrRO8dE6Jm5M/7ehXoFLxWGcaU6BSTdPhp0GUEVJf45QClezo4dVeiT97PilQrCrj0nhqsf5eHI8Q0Et1C30197i2SVL7w1aPKOP3QUnjGKiUG2Xryg8gnZKgDcrjpwpupQq8w0mpoaJ7MPCZAirFWgNbGqZU/2+5Z8fapF2Yh8ejXjhrbtECN62Mi6BsD9tbxJW84kKotQHKeR7DSpCLcJIDKpXm4JkgqXGt+S4zUoYi28n3lhZ+SbY07ei9AtXWuE4mjSSgUqA/0Jy91T8Z1riyC9/EQjBl4VMPdU9ADV5dXPgmSShmQ637MXXVuzkGf43HhnUGGBFJe5GIeQ3OKeVsIQQ2m0+eGGGqa1yn4lDNGE8J16aBGmGaSjs5CUVwj214rBv1bTarb4Rp3htAc0oA+9SwcdQmi8oM3jzG3NBA00aDpnLv4PkgsUieTLVNAc3YXgjvmqV9JqCRoLA532YS0Jl7nGbBBKcsoBNgEfwjxFj9aCkIA/IPnJalmgebicxa9taXRUATsICJcf9jaaeYJWPOgi0vAdNsM8fvVgV0SVDavYNqw6Hm7LoLx4PpjOI9AXYDNDiauG1wNEUa9/RzqDfUvGrEt0mgIeoADAyPH4ff2i6LHNymu0muGmiyhTviYW2vzxxpjMc2kcr0xmsHqm3GVQIR52BDQKi3KVjPucnagXKl6jnvmB47+17QRwAKGxm/YKW5RG4qbFK295GkNEL889r7861dQq3TMIgbIX34qotFvkcp9u6qgeIhw0hnvMU7AHbBt7bjbKmxLT3vC6GcHcEhb8NyAAAAAElFTkSuQmCC");
        reloadButton.setImageDrawable(reloadButtonDrawable.toDrawable(this));
        bottomBar.addView(reloadButton);
        return bottomBar;
    }


    /**
     * Creates a 2 dp tall, determinate horizontal progress bar. It starts visible at zero, so the
     * first load shows progress before any page callback arrives.
     */
    private ProgressBar createProgressBar() {
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setIndeterminate(false);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getResources(), 2));
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // The custom layered drawable replaces the default style's drawable. The blue part grows
        // as setProgress raises the level.
        progressBar.setProgressDrawable(createProgressDrawable(this));
        return progressBar;
    }


    /**
     * Dims back and forward to half opacity when the WebView has no history in that direction. The
     * buttons stay clickable, and their listeners check the same conditions before navigating.
     */
    private void updateNavigationButtons() {
        float forwardAlpha = webView.canGoForward() ? 1.0f : 0.5f;
        float backAlpha = webView.canGoBack() ? 1.0f : 0.5f;
        forwardButton.setAlpha(forwardAlpha);
        backButton.setAlpha(backAlpha);
    }


    /**
     * Builds the white top bar from a blank spacer, the title and the close button. The spacer and
     * the close button are both buttonSize squares, so the title sits centred across the screen.
     */
    protected LinearLayout createTitleBar() {
        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(Color.WHITE);
        LinearLayoutCompat.LayoutParams topBarParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        );
        topBar.setLayoutParams(topBarParams);
        closeButton = new ImageButton(this);
        // Stores the 44 dp size in the field; updateTitleWidth later depends on it.
        buttonSize = ViewUtils.dpToPx(getResources(), 44);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Chooses between two embedded close-button images by screen density, using the first when
        // density is above 2.0.
        if (ViewUtils.getDensity(getResources()) > 2.0) {
            EncodedImageDrawable closeButtonDrawable = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAACIUlEQVR4Xu3bMUrEQBTG8W/xFBYeyM5CELQUBMHzaKWdhWKhlRcST6EgDxIIkkxm3rz3zUwmtmbX+f/ysiuzmwM6/zl03o8dYJ+AzgX2SyAwAKcAHoff3wL4aGxYzgDcD2u+BvA5t/7QBHwDOB4e9AvgEsBrIwgXAJ4BHA3r/QJwkgMgj20F4X+8rF0FICP0NlFsAWEuXk7cOYD31AmQ45eesMbLYWmtVwBeli7dmHeBFhBU8YISA1D7JKjjUwBqRciKTwWoDSE7XgNQC4JJvBagNIJZfA5AKQTT+FwANoJ5vAUAC8El3grAG8Et3hLAC8E13hrAGsE93gPACoES7wWQi0CL9wTQIlDjvQFSEejxDIBYhCLxLIA1BNmTmG5gyvGyjRXcyZGDLH5iN0Qs/tbSWZbnHndvx3jalhsTYGkSprj0nWc2QAiBHs98DZie5blLgT7644LYE7AUP66HPgVMgK5fBEOfLWz+bTDmg5XN/iMUEz9e/0UQPF8DUuKLIXgBaOKLIHgA5MTTEawBLOKpCJYAlvE0BCsAj3gKggWAZ7w7Qi4AI94VIQeAGe+GoAUoEe+CoAEoGW+OkApQQ7wpQgpATfFmCLEANcabIMQA1ByfjbAG0EJ8FkIIoPsvS0/vFyi2ba34SGpualVfl+/+hgm5ZeYJwA+Au0ZvmXkY1n+juWVGMX3tPWTtXaC9osQV7wCJYJs7fJ+AzZ3SxKA/JvogUJaRkH4AAAAASUVORK5CYII=");
            closeButton.setImageDrawable(closeButtonDrawable.toDrawable(this));
        } else {
            EncodedImageDrawable closeButtonDrawable = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAABCklEQVRYR9WXMRLCIBBFXzovoJew1NbC1gNbamGrpafwApYOjplhkgB/mVViSrL8/wK7C+lo/HSN/ZkdwAVYAAfg4bw6S+AIPIFdrz1cgSuwAe7A3hEimJ+BNXADtimAFXD6BHpBxOYjzakc8ITImodVSCVhcaKQH5JGrgokgQSIPLdUhrJQBGKaUwIIuhZBS+ybWQFQIczmFoASRJW5FSAFEcb7JmPuHeoWxMk+/NrwLnQ4s3nNCvQgMUQYqzL/W4CmWzCV7T9Lwlypfb0MFQMlZnR0KGVoEbbESq3YLGg8O7JnQY35VJ/I9ohZXkiaXsk8zaXtmN21vPmPiXDZ9Q1RGpGv40CtOcALTZmKIQ7ivAkAAAAASUVORK5CYII=");
            closeButton.setImageDrawable(closeButtonDrawable.toDrawable(this));
        }
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new CloseClickListener());
        // An empty view as wide as the close button balances the bar so the centred title does not
        // shift toward the left.
        View leftActionBlock = new View(this);
        LinearLayout.LayoutParams leftActionBlockParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        leftActionBlockParams.gravity = Gravity.LEFT;
        leftActionBlock.setLayoutParams(leftActionBlockParams);
        topBar.addView(leftActionBlock);
        titleView = new TextView(this);
        titleView.setTextColor(ResourceTypes.getBrandGray());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        // Uses the same width formula as updateTitleWidth, which recomputes it when the
        // configuration changes.
        int screenWidth = ViewUtils.getScreenWidth(this);
        int width = screenWidth - buttonSize * 2;
        LinearLayoutCompat.LayoutParams titleViewParams = new LinearLayoutCompat.LayoutParams(width,
                buttonSize);
        titleView.setLayoutParams(titleViewParams);
        topBar.addView(titleView);
        topBar.addView(closeButton);
        return topBar;
    }


    /**
     * Only delegates to the inherited closeLoading.
     */
    public void closeDialog() {
        closeLoading();
    }


    /**
     * Recomputes the title width when the configuration changes, for example after a rotation. The
     * null check skips this if the title bar has not been built yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.titleView != null) {
            updateTitleWidth();
        }
    }


    /**
     * Builds a vertical layout: title bar, 1 px grey border, progress bar, WebView and toolbar, in
     * that order, then loads the start page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any page loads, so onPageFinished can compare each finished URL against the
        // list.
        this.closeUrls = getIntent().getStringArrayListExtra("closeurls");
        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        // Has to be called before setContentView below, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container.addView(createTitleBar());
        View border = new View(this);
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        borderParams.height = 1;
        border.setLayoutParams(borderParams);
        border.setBackgroundColor(Color.GRAY);
        container.addView(border);
        this.progressBar = createProgressBar();
        container.addView(progressBar);
        webView = new WebView(this);
        webView.setBackgroundColor(Color.WHITE);
        configureWebView();
        webView.setWebViewClient(new ProgressManagedWebViewClient());
        webView.setWebChromeClient(new ProgressManagedChromeClient());
        // The first height subtracts 90 dp for the two 44 dp bars and the 2 dp progress bar, plus
        // 1 px for the border. With screenHeight 2000 px at density 3, that gives 2000 - 270 - 1 =
        // 1729 px.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            screenHeight - ViewUtils.dpToPx(getResources(), 90) - 1
        ));
        // Once laid out, size the web view again taking the status bar height into account
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, once the decor view can report its visible frame. The frame's
                // top offset is used as the status bar height.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // For example, a top of 72 px with screenHeight 2000 px at density 3 gives a
                // WebView height of 2000 - 72 - 270 = 1658 px.
                int statusBarHeight = r.top;
                webView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        screenHeight - statusBarHeight - ViewUtils.dpToPx(getResources(), 90)));
            }
        });
        // DOM storage is switched on after configureWebView, so it stays enabled whatever that
        // method sets.
        webView.getSettings().setDomStorageEnabled(true);
        container.addView(webView);
        LinearLayout bottomBar = createToolbar();
        container.addView(bottomBar);
        setContentView(container);
        // Loads the start page only when there is no saved state, or the saved bundle is empty. A
        // restored activity does not reload initialUrl here.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            loadUrl(initialUrl);
        }
    }

    /**
     * Keeps the progress bar, title and navigation buttons in step with page loading, and watches
     * for close URLs.
     */
    private class ProgressManagedWebViewClient extends DefaultWebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Hiding the bar keeps its layout space, because INVISIBLE still reserves the 2 dp
            // row.
            progressBar.setVisibility(View.INVISIBLE);
            titleView.setText(RakutenRewardBrowserActivity.this.webView.getTitle());
            updateNavigationButtons();
            // Compares exact strings, so a close URL only matches if the finished URL is
            // identical, including query and trailing slash.
            if (closeUrls != null) {
                for (String closeUrl : closeUrls) {
                    // On a match, the activity finishes with RESULT_OK after syncing cookies.
                    if (closeUrl.equals(url)) {
                        setResult(RESULT_OK);
                        CookieHelper.syncCookies();
                        finish();
                    }
                }
            }
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            super.onPageStarted(webView, url, icon);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }


        /**
         * In the STG environment, any URL containing the staging auth host is rewritten to the
         * production auth host and loaded in its place. All other URLs go to the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In the staging environment, send staging login pages to the production login host
            if (RewardConfig.getInstance().getEnvironment() == Environment.STG && url.contains("stg.auth.example")) {
                view.stopLoading();
                // String.replace rewrites every occurrence of the substring, not just the host
                // part.
                String redirectedUrl = url.replace("stg.auth.example", "auth.example");
                view.loadUrl(redirectedUrl);
                // Returning true tells the WebView this method has handled the navigation itself,
                // so the original URL is not loaded.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Failures on pages outside the reward host skip the default error handling. The
            // progress bar is hidden in both cases so it does not stay on screen.
            if (isRewardPage(webView)) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            if (isRewardPage(webView)) {
                super.onReceivedError(webView, request, error);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
            if (isRewardPage(webView)) {
                super.onReceivedHttpError(webView, request, error);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * SSL errors go straight to the default client's handling, with no reward-host check.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webView, handler, error);
        }

    }



    /**
     * Sends the WebView's 0 to 100 load progress to the progress bar. That sets the level the clip
     * layer uses to reveal the blue fill.
     */
    private class ProgressManagedChromeClient extends DefaultChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            progressBar.setProgress(progress);
        }
    }


    // onClick Listeners
    private class CloseClickListener implements View.OnClickListener {
        /**
         * Finishes without calling setResult, unlike the close-URL path in onPageFinished.
         */
        @Override
        public void onClick(View v) {
            finish();
        }
    }


    /**
     * Goes forward only when the history allows it, so a tap on the dimmed button does nothing.
     */
    private class ForwardButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (webView.canGoForward()) {
                // Sets useCache to false just before navigating, as the back and reload buttons
                // also do.
                useCache = false;
                webView.goForward();
            }
        }
    }


    /**
     * Goes back only when there is history, so a tap on the dimmed button does nothing.
     */
    private class BackButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                useCache = false;
                webView.goBack();
            }
        }
    }


    /**
     * Reloads the current page without any history check. onPageStarted then resets and shows the
     * progress bar.
     */
    private class ReloadButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sets useCache to false before the reload, as the back and forward buttons also do.
            useCache = false;
            webView.reload();
        }
    }
}
