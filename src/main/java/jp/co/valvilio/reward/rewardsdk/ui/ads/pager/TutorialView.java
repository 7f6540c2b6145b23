/*
 * Builds a full-screen dimmed overlay holding a tutorial dialog: a rounded grey panel with two
 * config-supplied titles, a four-page image pager with a dot indicator, and a sign-in button that
 * is added only when the stored app code is not valid. A close button is layered over the panel's
 * top-right corner. The constructor stores the listener and then runs initLayout, which assembles
 * the container, the panel and the close button, so the view is complete once constructed. Clicks
 * on close and sign-in are passed to the listener. close() drops the listener and detaches the
 * view, so later clicks reach no one. Pager scroll events move the indicator's current dot.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.app.AppCodeResolver;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.ui.EncodedImageDrawable;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.layout.ScreenLayout;

public class TutorialView extends ScreenLayout {

    /**
     * Created in createContentPanel, where it gets a white rounded background and sits between the
     * titles and the indicator.
     */
    private ViewPager pager;
    /**
     * Assigned in createContentPanel right after the pager. PageChangeListener reads this field
     * each time the pager scrolls.
     */
    private DotIndicatorView indicator;
    /**
     * Stays null when the app code is already valid, because the button is then never created.
     */
    private Button signInButton;
    private ImageButton closeButton;
    /**
     * Set by the constructor and cleared by close(). Both click handlers check it for null, so
     * clicks after close() are ignored.
     */
    private TutorialListener listener;

    /**
     * Page height in dp, chosen by the inherited low-density check. createPager converts it to
     * pixels.
     */
    private int getPageHeight() {
        return isLowDensity() ? 150 : 200;
    }

    /**
     * Top margin above the dot indicator. createPageIndicator passes it to setMargins as it is,
     * without dp conversion.
     */
    private int getPageControlMargin() {
        return isLowDensity() ? 5 : 25;
    }

    /**
     * Spacing handed to DotIndicatorView along with the fixed dot count of 4.
     */
    private int getPageControlCircleMargin() {
        return isLowDensity() ? 5 : 15;
    }

    /**
     * The 40dp icon size sets the close button's square size and the panel's top offset, so
     * changing it moves both together.
     */
    private int getIconSize(Context context) {
        return ViewUtils.dpToPixels(context.getResources(), 40);
    }

    /**
     * Left and right margin of the pager in dp, converted in createPager.
     */
    private int getPagerMargin() {
        return isLowDensity() ? 30 : 60;
    }

    /**
     * Text size in dip, shared by both titles and the sign-in button.
     */
    private float getTitleTextSize() {
        return isLowDensity() ? 13.0f : 18.0f;
    }

    public TutorialView(Context context, TutorialListener listener) {
        super(context);
        this.listener = listener;
        initLayout(context);
    }

    /**
     * Builds a bold, centred, black title on a transparent background. The size depends on screen
     * density through getTitleTextSize.
     */
    private TextView createTitleView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    /**
     * A FrameLayout is used so the close button, added after the panel, can overlap the panel. The
     * width is assigned after setLayoutParams, on the same params object, so it replaces
     * MATCH_PARENT and takes effect.
     */
    private FrameLayout createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        params.width = getDialogWidth(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        return container;
    }

    /**
     * The close button image comes from the embedded encoded string through EncodedImageDrawable.
     * The square side is the icon size plus 10dp. For example, if dpToPixels maps 1dp to 2px, the
     * side is 80 + 20 = 100px. The button is right-aligned with a 10dp right margin.
     */
    private ImageButton createCloseButton(Context context) {
        ImageButton button = new ImageButton(context);
        button.setOnClickListener(new CloseClickListener());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageDrawable(new EncodedImageDrawable(
                "iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAASHUlEQVR4Xu2djXXVuhJG5Q6ggkAFgQpyqSChgkAFuVRAqACoAKgAUgGkAkgFQAU3Hfit7XjO07H1a8u2ZFtrZR1IfGxZ2vpmNPqr1J72EkhYAlXCe63iVnVd/9N5kUdKqWfa734ppe61/99XVcXv9qSU2hxQdV0LIEBy0sLShWYoHAIbn3+VUnz+qqpKB3DovYv43uqBqusacFCdsxaeJwvUzB+l1A+l1B2fa1a01QHVKtBFCxCfqE9uSQC7aQFbjYKtAigNonOlFBCVlr4ppYDrW+nmsWigWgf6Uin1qjSCLPlFqYDrS1VVmMjiUnFAaWr0Vik12h+6v79Xv379Un/+/FF//+JHq+b//N6XHj16pJ49e+gAnpycqCdPnjT/5/cJEmbxXWmqVQxQLUj/KqWuhvpFgMLP3d1d8/njx7EI/PPPQ8QAMPjxJR08072A6/T0tIFMwPPd0/B3yP6olPpQgjnMHqgxIKE63759U7e3tw08ojqAI5UNOALSgMo++oqudl1oUS2ec35+3nyGANvJTxFgZQvUUJBQjS9fvjQA8W+pyLOzs6YiRyjFYN5EDXWwycfl5aW6uLiIhasBq6qq68EZmvCLWQJV1zU9tfehPhLK8Pnz5wYkKo/WT0UBEZ+5JVTz5uamUU/yLnC9evUqxv/Cx3pTVRVOfDYpK6DqusZx+dQGIr2FhAoBETChRMBDq09lwrwZSHBBFy6gurq6ilFSHMHXVVUB2OIpG6DqukbC6bl5EyC9e/euMWuo0du3bxuYEvWuvM+f4gKUCrh4L3w/GgXvFdg4MIPvqqr6MEXeYu65OFDt0AiqpA/AGt8BgF6/fj2kwGPKZPFr9QYTCdbiarUoUHVdE5DEV3IGbkYU8OJwjMnAwPdGrfCtPo959tDvLgJU24MDJGeEG+nHBOAjRbbUoeWR5fcA682bN02HAx/r/fv3IeYdoADLH6FN+NazA9U63l99Ju7Dhw8NTCQKkILceqJhARYJ/+rff4nzOhPTZ17O6bDPClQ79gZMVhOHKuEn0SopMAquZGfbV+Oxf8d5p6HR4FDtT58++eJYKNSLuabMzAZU6y/hfFuTqBIAUVCBPZzYOlnF9dJBAbBABSe0MLlfNQtQdV2jzfhMxkShoEp0m3dVCuedcsMEYgoDfavJoZocqLquUSWrA4Sj+fLlyyZijCrlGNkOr+JlrqQh0iCJyVGGnuElBpkfHLEJ0qRA+WASJ5OC+Pr1q88XmOD113NLfE8aJp8BDfNzVVWvp3j7yYDywYS/hFwHSvUU7766e+omEKg8PeNJoJoEKB9MyDPqdH193fTi9pS2BGioNFiAAixHYrgm6ayF5ED5enMCU0ALSlvKG7sbDZayDoAqqaOeFKgdpryoXQKqZEC1g7w/bUW6K9MysAVClSz4mQSodjgFmIwR8B2mZWCSp0ZA9XTs2F8qoIDJOP1kh2lZmLpQETgmsm5JLJt/PibHo4Fy9eikZewO+JgqSvfdwPoYFfgcBVQ795vB3l4iekugzdMi0pXWfqegEhCL8f37d9dYKTMUBs1VHwyUy29iOOXFixfNMIonDhJUCPtFaUuAhs7g8s+fP22jEzjpg/ypMUB9Ny0mIFoLTCRawT71JC0MKe6m1xFQWRL7LLyMfd4goFyzB2TWADAtsQYutgC2er1YERn6spRDtOmLBspl6sRv2p3wMjAVJ52Becssj2jTNwQonPDe6klGuZ8/f777TWWwdMil+FO/f/+2uSdRg8hRQLVTePGdegm/CaiwybvfVA5V+FNPnz5tenwolSUxhThoe6FYoH6bloeLqfN0Rcsp5Y3lVOrPYfqCA57BQNkGfgMJT1pFKCEquHYlxHGeq2OD6eN5DgsTNCshCKh2HR39y96mSTKn2WGDk8IkvRNmea45LDH3kJX4wDKn31Bpf6qqeuqrzFCgjPsOkAnsL2NDAWvEfHnx/l1gkn2eaL1rhEpgkgKZq9fM8iwmPSIOlv2rvCoVCtR/ppkEIpNkYOrUhUmetzaoujDNDZU46JYRDq9KeYGy+U6E7unZzdF6bDCtDSobTHNCJbGpoSoVApSxZ6cPr0ytTjyru4dl95mlK5UPJt6XTsh//2Espk1jVMoJlG02gaiTo5uZ9I1l7AmlcqVSoQqFaa7hrACVssalfEAZB4Bl74E5fCcBaK1Q5QaTlLdHpawDx1ag2jG7nrctPbs5fKeuGoVCRdSX1px7yhUmyi1ApZje0tuG0QUU80R7+8VI3GkOW24CIhSqgOVDi/KWM0wUjASsHXEp45o+F1BGZ/zx48eHDS2WqpHSocodJqlXxINhGYtrYwwhGIGyDQIHyOBsjJUKVSkwUZHi3jg6X8+7+07ZgDLumCK7pOTin5QGVUkwiTIwJYnesyXQ2VvQYAOqZ+6oPMzdEs64S/ZKgapEmHTnHJ/ZMBjfM3s9oGwrgMXcWW48m6kr0VEvFSZxzj1CcmT2TEAZB4IxdyTHJKwdKkMJlAyTvA4jFbKZmeEV2Wn4sOG+CShjMLOqquzM3dA41VwhhTXARBnL3qeWUBFnKD8sc+qeit7Oe+oNFsmMPseA4aLqpD88F59qLTDpvT3bjNwKtbEAxQmEvRAz8QhZGJgNOY6MLA3VmmCSYmYoBmW3bBB3GNs7Mnm2A3zoOjKc4dhkITvOloJqjTBRuXLGjiVkdIiad4Gy+k9zzSxISebcUK0VJj18UNe1qYoOg8VdoHozM2WqSgn+05IhhTXDpPtRLGIwLJw4xKMOQNkcco+Hn1JQJrvX1Eq1dpikYohH2U5tEMdcB8rokHts52QQpL7xVFBtBSbqg3gU6mTxpRvHXAfKeHwGN5GjxVJX8tz3Sw3VlmCiruSINYtj3qyI0YEyRshLCGjGgJkKqq3BFBDgbHp6OlDWHt7alpiPhWqLMAGUdNBcPT0nUHKDHAeEY1QpZe9vqzBRhiwSISZp6ek1QzA6UNaQgYXIsXW6+PdjlWrLMB2GVqqqma9vOMuw2VBDB6oXsVpDyMBHbShUjLYzg9GVmC8011In33tN9Xd8aluQm9CBEyjWumP2cpmhOVUhhUK1dZh4f9lUzjSmdwDKFtTcClAU1BiotqBM0phcYSQdKGNQc0tADYVqSzBJcNMRl3zcmDzbKpetARUL1dZgCgDqoZdnA2otwy6xvldIb457lrqXQmx56Nd7Rk7cQHnGbsbkK9vvhsIkL7A1qEYBtTWTFwvTFqHagQrUwqEwbQ0qD1APgU3bWrytKNRYmLYEVVDYoIWqFynfAlAhMOEnER2WPUVdord2n2o0UCyhcpxYFGhQ8rwsFCbZaTg0+LlmqFj9cnV1Zdz12Tv0Iuvx1jg4HAuTNImtQ8VonWt9nj6W1zs32DP/JU/ZCcjVUJh2qJRyANWbvtKbYOeZ/xJQdfldMhamLUPlmR/XA8q4J5RL4vLDxZ2jEJhihlO2Zv48LlCzV5R3TrlnCXIxTKWGaYtKRa/f0UnrzSl/pZRCpY6SZyuXIoCaCqatQeXZ0qm3jGqVU1imhmlLULkm1zH3jv02u0vRe8FN2bmuxNDBXDBtBSrf9F/KoQtUL3QgO8FaVjpka/LmhmntUHn2uDhsOtYFytjTY007c4jnOBMvBaFLwbRmqHDIsVaWPcsPuwF3gTIuR899f00dwqVhWitUns7Z4WDGLlDPlFKYvaNUynKqXGBaI1SeLQkO576YNm3tLfgswY/KDaY1QeXZY/Vor3ITUF+VUhddlSLAeXFxkeW2iLnCtBaoPHusfq6q6rW8qwkoY4DTc5BMCl960D1yh2kNUHnE5OhgaxNQj5RSva2lcxwoLgWmkqEKqPfHVVXdWxWKP9R13YtH8fuczF5pMJUKlccy9U72tB0eZAwf5GL2SoWpRKg85yMembtepFxe2Hc87JJbTJcOU0lQBZygcWTurEC1Zs+4ox0BLuYMLXGI0FpgKgUq6ppk2X3HeJC10eS1QBl7e0ud6rk2mHKHKuA0z565cypUC1UvyLmEc75WmIZANdcKJMqcAWHL2N19VVWPTXEeq0K1QBlPRmegkOEYHmY45XFQPMn1JVFF2zUx03aTZy7RDUOmE891LJuoE/uRWyYEGE9ED1GoJ0opjos9SgFHsCcq5v/fxgbVGmAKUaq5YCIvAYJxGLvrVrRToVqVMg7FBDx0cqjWBJMLqjlhEnW6vr62HWV2NNQyBCjj1GBRKV52zmPPRKnWCJMJqjlh4vn4ToQLHO6MVZ28Jk9esK5rYwgBlYLkuU+qAiqWextORUquikvdkAb78eNHm0pMki1RJ8fJ90fHwUY75RpQRpWSHp9sJjHJW+43na0EiDsBlaVnRz4OJ3faMuX1oXwqJdHUtR3fMVstZvKggHp0+k7yGjFAGXt8DbYt2cRI5ggjZFIHq8kG5pUlUh5L4/SdooFqe3zGRQzIJBma20FfTY0u/CIM+uOXIgicGGFIh0UIvqwGK1QLFHOliEvxeZQIdJKx3fT5ijyvv8vyKEcQk7lOqNNhzpPrDaKAaqEyTm3ZTV9eoITkRkI/skGa5TvGMbvRTrl+A1sYQUwfO+0vMRshpBD3a/5fAiyPk/E6i+/rDRN0yzNaoVqVMi634m/SW3BI6F6nGZRAgIuCiWO/AvcRXJ13GQSUz/ThS5Hh0pavZ1DPs2RB/CbH8Ar5eFNV1YfYDA0GqoXKGEEXf4oJ7o6eQ2xe9+sTlAB1Ijv5OtwS4+S5kMePBcra65PpGGRCdtENydB+zXQlEFgnUb26JD5Ux0G3DstIayC2sUM1HSghdxaY6Dh5rIZ3eMX1vFEKJTeu6/paKfXW9CCBilXHDDruaZkSwMxRF54jbAf5TfobJQGq9aeMUXT+Jk7g3FMxlqm6/J4qU1I8MAWN1fneLiVQ+FM46YQUeknmMe1Q+aok7d8DYfrVziQIioZPbvI00wdUrDo2DggJVGL+9oHktPDod9N9Jo8yJYOJ5ydTKA0qFAql6o33cc3uqE8Hkdw5AiYUCSccqJKk5EC1/lQwVDjqa555maSWIm5Cg2VIBag8ypQcpkkUKlSp6L7y4nwSYGP8b0/jSoBhL3ymgDDNJDBNClSIUtGKxGn0DAOMK+kNfFvm9wf4p5PBNDlQIVBxjRSGzFLYnfXwFkCjlFkDAQPyk8I0C1AaVMSpjCEFriFWJbsN41fR0vbkLgExcTRAyszjNuB4v4ydPRBbB5M45aZM1HXtjFPxHd0EBkh37Luu5voB5ZQ0NOAqyNmAapUKqNgvgZ1drElaHhcg4wRD9/RQArLFN/8OVPIkEfDQ8p8VKMlUXdfWacRyDa1QJs8j5ZzksOWeIC4B5UFYgA0sKI8AXzNq+m4oNNkolJ6Ruq7xp9g3wRhVl2spSDmdHaWiIC0rM1KUR3b3IKwiW1FGNCxmWeIvJQtYhhbMIgqlKRUmEGfd64EzbANYFPAWwOI95XwVGhANKdD0f2OLgtBVKqGghF63KFAaWDhJ+FbG4Rr9ZXSwcNw58n1NplBX5EiQCAkAEkAtlrIAqnXYMX1A5VUrrgcsNpPAp6DgAYsWHOBXLFbYtgfjL8r7oEw0kMvLy1BF4raLqpL+XtkApakVQAGW07fSfawvX740FUJCtaiM3ONYQERv9ubmpvmkIYjiRoxt4iuhSj9yaSXZAdWqFaaPnuBViBnkO1JBwIXZELjOz8+bFp+DI4/6kDeBSM8jMEWoK+btY1VVzJTNKmUJlKZWqBRTi6MCUaaKAyjAOjs7m21vKcwxP7e3tw1I5GsERFIsSDFTdUdPhpuCxKyBGguWbhalUkW9+JsoF7Cdnp42CsFPhMlpgEEdgeXv37/NpwAtz+c5AvOIDgQgsVlq1MLLKaBx3bMIoDpgYQZRLG+P0PbiQECl393dHYDQQet+T4fAd50ACaCAGgOnIb+NaaMPkjtIkveigNLAAiagAq4g5z20pYriyPWiPPL/k5OTI38sVtEC80FAEpBYcJmlabO9R5FA6S/TRtwBi97hYNUKrOgpLwMcuv8427NHuFO9WPFAdeACqvOC4BKIbpYOSO5AeUqgVS4AO8P/TlVgCe5DTOO2NWfFKtFqTV5oBdd1DVQMSJ+2n9bJfqH3DLgOYPi54zOnAGRA3gddsiqTF1sCrYrhd4mCAZv4YXy6oAMUcZj5BBoSCsThOqtTn5Dy3TRQIQW0XxNXAv8D0UFphpCivXAAAAAASUVORK5CYII=")
                .toDrawable(context));
        int sideWidth = ViewUtils.dpToPixels(getResources(), 10);
        int widthHeight = getIconSize(context) + sideWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthHeight, widthHeight);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, sideWidth, 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Stacks its children vertically in the order they are added: welcome title, second title,
     * pager, indicator and, when present, the sign-in button. The top margin is half the icon
     * size, so the close button, anchored at the container's top, reaches above the panel's top
     * edge.
     */
    private LinearLayout createContentPanel(Context context) {
        LinearLayout contentPanel = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        int dialogSideMargin = ViewUtils.dpToPixels(getResources(), 26);
        params.setMargins(dialogSideMargin, getIconSize(context) / 2, dialogSideMargin, 0);
        contentPanel.setLayoutParams(params);
        contentPanel.setOrientation(LinearLayout.VERTICAL);

        // Light grey with alpha 210, so some of the dimmed backdrop shows through the panel.
        GradientDrawable panelDrawable = new GradientDrawable();
        panelDrawable.setCornerRadius(10.0f);
        panelDrawable.setColor(Color.argb(210, 210, 210, 210));
        ViewUtils.setBackgroundDrawable(contentPanel, panelDrawable);

        // The title text is read from RewardConfig by key when the view is built, not when it is
        // shown. The first title gets a 21dp top margin and a bottom margin of 10 raw pixels.
        TextView titleView1 = createTitleView(context,
                RewardConfig.getInstance().getValue("rewarduitutorialwelcome"));
        LinearLayout.LayoutParams titleParams1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        int padding = ViewUtils.dpToPixels(getResources(), 21);
        titleParams1.setMargins(0, padding, 0, 10);
        titleView1.setLayoutParams(titleParams1);
        contentPanel.addView(titleView1);

        TextView titleView2 = createTitleView(context,
                RewardConfig.getInstance().getValue("rewarduitutorialrakutenpoint"));
        LinearLayout.LayoutParams titleParams2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        titleView2.setLayoutParams(titleParams2);
        contentPanel.addView(titleView2);

        // The pager's white rounded background is set here rather than in createPager, so the
        // pager's look is decided by the panel that holds it.
        pager = createPager(context);
        GradientDrawable pagerDrawable = new GradientDrawable();
        pagerDrawable.setCornerRadius(10.0f);
        pagerDrawable.setColor(Color.WHITE);
        ViewUtils.setBackgroundDrawable(pager, pagerDrawable);
        contentPanel.addView(pager);

        indicator = createPageIndicator(context);
        contentPanel.addView(indicator);

        // Visibility of the sign-in button is decided once, at construction. If the app code
        // becomes valid later, the button stays until a new TutorialView is built.
        AppCodeResolver appCodeResolver = AppCodeResolver.getInstance(getContext());
        boolean isUserSignedIn = AppCodeResolver.isAppCodeValid(appCodeResolver.getAppCode());
        if (!isUserSignedIn) {
            signInButton = createSignInButton(context);
            contentPanel.addView(signInButton);
        }
        return contentPanel;
    }

    /**
     * The sign-in button is red with white text. It has 30dp side margins, a 22dp top margin and a
     * 21dp bottom margin. A click forwards to listener.onSignIn through SignInClickListener.
     */
    private Button createSignInButton(Context context) {
        Button signInButton = new Button(context);
        signInButton.setText(RewardConfig.getInstance().getValue("rewarduitutorialsignin"));
        signInButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
        signInButton.setBackgroundColor(Color.RED);
        signInButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int leftSpace = ViewUtils.dpToPixels(getResources(), 30);
        int topSpace = ViewUtils.dpToPixels(getResources(), 22);
        int bottomSpace = ViewUtils.dpToPixels(getResources(), 21);
        params.setMargins(leftSpace, topSpace, leftSpace, bottomSpace);
        signInButton.setLayoutParams(params);
        signInButton.setOnClickListener(new SignInClickListener());
        return signInButton;
    }

    /**
     * The page-change listener is attached before the adapter is set. The pager's height is fixed
     * from getPageHeight instead of wrapping its content. Its bottom margin is 10 raw pixels, not
     * dp.
     */
    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);
        pager.addOnPageChangeListener(new PageChangeListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.height = ViewUtils.dpToPixels(context.getResources(), getPageHeight());
        int pageParamsSpace = ViewUtils.dpToPixels(getResources(), getPagerMargin());
        int pageParamsTopSpace = ViewUtils.dpToPixels(getResources(), 20);
        int pageParamsBottomSpace = 10;
        params.setMargins(pageParamsSpace, pageParamsTopSpace, pageParamsSpace,
                pageParamsBottomSpace);
        pager.setLayoutParams(params);
        pager.setAdapter(null);
        pager.setAdapter(createPagerAdapter(context));
        return pager;
    }

    /**
     * Pages appear in the order they are added here. The indicator is built with a hard-coded
     * count of 4 in createPageIndicator, so adding or removing a page here means changing that
     * number too.
     */
    private AdPagerAdapter createPagerAdapter(Context context) {
        List<TutorialPage> tutorialPages = new ArrayList<>();
        tutorialPages.add(new TutorialPage(R.drawable.tutorial_1, context));
        tutorialPages.add(new TutorialPage(R.drawable.tutorial_2, context));
        tutorialPages.add(new TutorialPage(R.drawable.tutorial_3, context));
        tutorialPages.add(new TutorialPage(R.drawable.tutorial_4, context));
        return new AdPagerAdapter(context, tutorialPages);
    }

    /**
     * The indicator has a fixed size of 60×20 dp and is centred horizontally within the vertical
     * panel.
     */
    private DotIndicatorView createPageIndicator(Context context) {
        DotIndicatorView indicator = new DotIndicatorView(context, 4,
                getPageControlCircleMargin());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewUtils.dpToPixels(context.getResources(), 60),
                ViewUtils.dpToPixels(context.getResources(), 20));
        params.setMargins(0, getPageControlMargin(), 0, 0);
        params.gravity = Gravity.CENTER;
        indicator.setLayoutParams(params);
        return indicator;
    }

    /**
     * Takes a fraction of the shorter screen side, using screenWidth and screenHeight inherited
     * from ScreenLayout, so the width is the same in portrait and landscape. For example, on a
     * phone with a 1080×1920 screen, the width is 1080 × 0.9 = 972px. On a tablet the factor is
     * 0.5.
     */
    private int getDialogWidth(Context context) {
        float widthPercent = ViewUtils.isTablet(context) ? 0.5f : 0.9f;
        int screenMinSize = screenHeight > screenWidth ? screenWidth : screenHeight;
        return (int) (screenMinSize * widthPercent);
    }

    /**
     * setClickable(true) makes this full-screen view consume touches on the dimmed backdrop, so
     * they do not reach views underneath. The close button is added after the content panel, so
     * FrameLayout draws it on top. Each call adds another container.
     */
    public void initLayout(Context context) {
        setClickable(true);
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        final FrameLayout container = createContainer(context);
        container.addView(createContentPanel(context));
        closeButton = createCloseButton(context);
        container.addView(closeButton);
        setGravity(Gravity.CENTER);
        addView(container);
    }

    /**
     * The listener is cleared first, so a click that arrives after close() does nothing. Removal
     * happens only when the parent is a ViewGroup; otherwise the view is left where it is.
     */
    public void close() {
        listener = null;
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Only notifies the listener. It does not call close(), so the overlay stays attached unless
     * the listener's onClose removes it.
     */
    private class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Only notifies the listener. The overlay stays visible unless the listener's onSignIn removes
     * it.
     */
    private class SignInClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onSignIn();
            }
        }
    }

    /**
     * Keeps the dot indicator in step with the pager. Only scroll progress is used; the
     * state-change and selection callbacks do nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // no-op
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the leftmost visible page as position. Dragging forward from page
            // 0 keeps dot 0 until page 1 fully settles. Dragging back from page 1 switches to dot
            // 0 as soon as the drag starts.
            indicator.setCurrent(position);
        }

        @Override
        public void onPageSelected(int position) {
            // no-op
        }

    }
}
