/*
 * Builds a full-screen dimmed overlay that shows an achievement reward as a modal card and reports
 * the user's choice through the inherited achievement listener. The constructor hands the
 * achievement and listener to PointBadgeView, then initLayout assembles a centered container
 * holding a rounded panel and a close button that overlaps the panel's top edge. The panel stacks
 * the achievement name, two captions, an icon and a dark strip combining an "acquire" caption with
 * the inherited point badge. The icon loads asynchronously: createIconView stores iconView before
 * starting the download, and the downloadBitmapImage callback later fills it in. Taps on the panel
 * or strip call onMissionAchieved, while the close button calls onClose.
 */
package jp.co.valvilio.reward.rewardsdk.ui.callback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;
import jp.co.valvilio.reward.rewardsdk.network.model.ImageResult;
import jp.co.valvilio.reward.rewardsdk.network.listener.BitmapDownloadListener;
import jp.co.valvilio.reward.rewardsdk.network.task.ImageDownloadTask;
import jp.co.valvilio.reward.rewardsdk.ui.EncodedImageDrawable;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

public class ModalOverlay extends PointBadgeView implements BitmapDownloadListener {

    /**
     * Download task for the achievement icon, created and started once per overlay inside
     * createIconView.
     */
    private ImageDownloadTask iconDownloadTask;

    /**
     * Target of the downloaded bitmap, assigned before the download starts so the success callback
     * has a view to fill.
     */
    private ImageView iconView;
    /**
     * Dark strip from createBackdrop, kept here and added as the panel's last child.
     */
    private FrameLayout buttonContainer;

    private ImageButton closeButton;

    public ModalOverlay(Context context, MissionAchievementData achievement, AchievementListener achievementListener) {
        super(context, achievement, achievementListener);
        initLayout(context);
    }

    /**
     * Makes a centered 11dp black caption with no layout params, so the vertical panel gives it
     * its default params: full width and wrap-content height.
     */
    private TextView createLabel(Context context, String label) {
        TextView buttonLabel = new TextView(context);
        buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        buttonLabel.setGravity(Gravity.CENTER);
        buttonLabel.setText(label);
        buttonLabel.setTextColor(Color.BLACK);
        return buttonLabel;
    }

    /**
     * Uses MATCH_PARENT only to build the params, then overrides the width with the computed modal
     * width in pixels, so the card width does not follow the parent's width.
     */
    private FrameLayout createContainer(Context context) {
        FrameLayout overlayContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.TOP;
        containerParams.width = getModalWidth(context);
        overlayContainer.setLayoutParams(containerParams);
        return overlayContainer;
    }

    /**
     * Fills its FrameLayout parent and centers the configured "rewarduiacquire" text, so the
     * caption sits in the middle of the strip while the badge is drawn on top at the right.
     */
    private TextView createAcquireLabel(Context context) {
        TextView acquireLabel = ViewUtils.createTextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        acquireLabel.setLayoutParams(params);
        acquireLabel.setGravity(Gravity.CENTER);
        acquireLabel.setBackgroundColor(Color.TRANSPARENT);
        acquireLabel.setText(RewardConfig.getInstance().getValue("rewarduiacquire"));
        acquireLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getAcquireTextSize(context));
        return acquireLabel;
    }

    /**
     * Uses LinearLayout params because the strip is added to the vertical panel. Its black
     * background has alpha 229 of 255, about 90% opaque. Being clickable with
     * BackdropClickListener, a tap anywhere on the strip counts as accepting the reward.
     */
    private FrameLayout createBackdrop(Context context) {
        FrameLayout backdropLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        backdropLayout.setLayoutParams(layoutParams);
        backdropLayout.setBackgroundColor(Color.argb(229, 0, 0, 0));
        backdropLayout.setClickable(true);
        backdropLayout.setOnClickListener(new BackdropClickListener());

        LinearLayout containerLayout;
        // The badge comes from the inherited createPointBadge. It is forced into a 40dp square
        // pinned top-right with 3dp top and bottom margins and a 10dp right margin, so the strip
        // is at least 46dp tall.
        containerLayout = createPointBadge(context);
        int closeButtonSize = ViewUtils.dpToPx(context.getResources(), 40);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                closeButtonSize,
                closeButtonSize
        );
        containerParams.gravity = Gravity.RIGHT | Gravity.TOP;
        containerParams.setMargins(0, ViewUtils.dpToPx(getResources(), 3), ViewUtils.dpToPx(getResources(), 10), ViewUtils.dpToPx(getResources(), 3));
        containerLayout.setLayoutParams(containerParams);

        // The caption is added before the badge, so the badge is drawn over it where they overlap.
        TextView acquireText = createAcquireLabel(context);
        backdropLayout.addView(acquireText);
        backdropLayout.addView(containerLayout);
        return backdropLayout;
    }

    /**
     * The button is 40dp plus a 10dp margin square, with a further 10dp right margin. At density
     * 2.0 that is (80 + 20) = 100 px square, 20 px in from the right edge. FIT_CENTER scales the
     * embedded image into that box without cropping.
     */
    private ImageButton createCloseButton(Context context ) {
        ImageButton closeImageButton = new ImageButton(context);
        closeImageButton.setOnClickListener(new CloseClickListener());
        int margins = ViewUtils.dpToPx(getResources(), 10);
        int closeButtonSize = getCloseButtonSize(context) + margins;
        FrameLayout.LayoutParams overlayCloseParams = new FrameLayout.LayoutParams(
                closeButtonSize,
                closeButtonSize);
        overlayCloseParams.gravity = Gravity.RIGHT;
        closeImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The close image is embedded as an encoded string and turned into a Drawable at runtime,
        // so no drawable resource is needed.
        Drawable overlayClose = new EncodedImageDrawable("iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAASHUlEQVR4Xu2djXXVuhJG5Q6ggkAFgQpyqSChgkAFuVRAqACoAKgAUgGkAkgFQAU3Hfit7XjO07H1a8u2ZFtrZR1IfGxZ2vpmNPqr1J72EkhYAlXCe63iVnVd/9N5kUdKqWfa734ppe61/99XVcXv9qSU2hxQdV0LIEBy0sLShWYoHAIbn3+VUnz+qqpKB3DovYv43uqBqusacFCdsxaeJwvUzB+l1A+l1B2fa1a01QHVKtBFCxCfqE9uSQC7aQFbjYKtAigNonOlFBCVlr4ppYDrW+nmsWigWgf6Uin1qjSCLPlFqYDrS1VVmMjiUnFAaWr0Vik12h+6v79Xv379Un/+/FF//+JHq+b//N6XHj16pJ49e+gAnpycqCdPnjT/5/cJEmbxXWmqVQxQLUj/KqWuhvpFgMLP3d1d8/njx7EI/PPPQ8QAMPjxJR08072A6/T0tIFMwPPd0/B3yP6olPpQgjnMHqgxIKE63759U7e3tw08ojqAI5UNOALSgMo++oqudl1oUS2ec35+3nyGANvJTxFgZQvUUJBQjS9fvjQA8W+pyLOzs6YiRyjFYN5EDXWwycfl5aW6uLiIhasBq6qq68EZmvCLWQJV1zU9tfehPhLK8Pnz5wYkKo/WT0UBEZ+5JVTz5uamUU/yLnC9evUqxv/Cx3pTVRVOfDYpK6DqusZx+dQGIr2FhAoBETChRMBDq09lwrwZSHBBFy6gurq6ilFSHMHXVVUB2OIpG6DqukbC6bl5EyC9e/euMWuo0du3bxuYEvWuvM+f4gKUCrh4L3w/GgXvFdg4MIPvqqr6MEXeYu65OFDt0AiqpA/AGt8BgF6/fj2kwGPKZPFr9QYTCdbiarUoUHVdE5DEV3IGbkYU8OJwjMnAwPdGrfCtPo959tDvLgJU24MDJGeEG+nHBOAjRbbUoeWR5fcA682bN02HAx/r/fv3IeYdoADLH6FN+NazA9U63l99Ju7Dhw8NTCQKkILceqJhARYJ/+rff4nzOhPTZ17O6bDPClQ79gZMVhOHKuEn0SopMAquZGfbV+Oxf8d5p6HR4FDtT58++eJYKNSLuabMzAZU6y/hfFuTqBIAUVCBPZzYOlnF9dJBAbBABSe0MLlfNQtQdV2jzfhMxkShoEp0m3dVCuedcsMEYgoDfavJoZocqLquUSWrA4Sj+fLlyyZijCrlGNkOr+JlrqQh0iCJyVGGnuElBpkfHLEJ0qRA+WASJ5OC+Pr1q88XmOD113NLfE8aJp8BDfNzVVWvp3j7yYDywYS/hFwHSvUU7766e+omEKg8PeNJoJoEKB9MyDPqdH193fTi9pS2BGioNFiAAixHYrgm6ayF5ED5enMCU0ALSlvKG7sbDZayDoAqqaOeFKgdpryoXQKqZEC1g7w/bUW6K9MysAVClSz4mQSodjgFmIwR8B2mZWCSp0ZA9XTs2F8qoIDJOP1kh2lZmLpQETgmsm5JLJt/PibHo4Fy9eikZewO+JgqSvfdwPoYFfgcBVQ795vB3l4iekugzdMi0pXWfqegEhCL8f37d9dYKTMUBs1VHwyUy29iOOXFixfNMIonDhJUCPtFaUuAhs7g8s+fP22jEzjpg/ypMUB9Ny0mIFoLTCRawT71JC0MKe6m1xFQWRL7LLyMfd4goFyzB2TWADAtsQYutgC2er1YERn6spRDtOmLBspl6sRv2p3wMjAVJ52Becssj2jTNwQonPDe6klGuZ8/f777TWWwdMil+FO/f/+2uSdRg8hRQLVTePGdegm/CaiwybvfVA5V+FNPnz5tenwolSUxhThoe6FYoH6bloeLqfN0Rcsp5Y3lVOrPYfqCA57BQNkGfgMJT1pFKCEquHYlxHGeq2OD6eN5DgsTNCshCKh2HR39y96mSTKn2WGDk8IkvRNmea45LDH3kJX4wDKn31Bpf6qqeuqrzFCgjPsOkAnsL2NDAWvEfHnx/l1gkn2eaL1rhEpgkgKZq9fM8iwmPSIOlv2rvCoVCtR/ppkEIpNkYOrUhUmetzaoujDNDZU46JYRDq9KeYGy+U6E7unZzdF6bDCtDSobTHNCJbGpoSoVApSxZ6cPr0ytTjyru4dl95mlK5UPJt6XTsh//2Espk1jVMoJlG02gaiTo5uZ9I1l7AmlcqVSoQqFaa7hrACVssalfEAZB4Bl74E5fCcBaK1Q5QaTlLdHpawDx1ag2jG7nrctPbs5fKeuGoVCRdSX1px7yhUmyi1ApZje0tuG0QUU80R7+8VI3GkOW24CIhSqgOVDi/KWM0wUjASsHXEp45o+F1BGZ/zx48eHDS2WqpHSocodJqlXxINhGYtrYwwhGIGyDQIHyOBsjJUKVSkwUZHi3jg6X8+7+07ZgDLumCK7pOTin5QGVUkwiTIwJYnesyXQ2VvQYAOqZ+6oPMzdEs64S/ZKgapEmHTnHJ/ZMBjfM3s9oGwrgMXcWW48m6kr0VEvFSZxzj1CcmT2TEAZB4IxdyTHJKwdKkMJlAyTvA4jFbKZmeEV2Wn4sOG+CShjMLOqquzM3dA41VwhhTXARBnL3qeWUBFnKD8sc+qeit7Oe+oNFsmMPseA4aLqpD88F59qLTDpvT3bjNwKtbEAxQmEvRAz8QhZGJgNOY6MLA3VmmCSYmYoBmW3bBB3GNs7Mnm2A3zoOjKc4dhkITvOloJqjTBRuXLGjiVkdIiad4Gy+k9zzSxISebcUK0VJj18UNe1qYoOg8VdoHozM2WqSgn+05IhhTXDpPtRLGIwLJw4xKMOQNkcco+Hn1JQJrvX1Eq1dpikYohH2U5tEMdcB8rokHts52QQpL7xVFBtBSbqg3gU6mTxpRvHXAfKeHwGN5GjxVJX8tz3Sw3VlmCiruSINYtj3qyI0YEyRshLCGjGgJkKqq3BFBDgbHp6OlDWHt7alpiPhWqLMAGUdNBcPT0nUHKDHAeEY1QpZe9vqzBRhiwSISZp6ek1QzA6UNaQgYXIsXW6+PdjlWrLMB2GVqqqma9vOMuw2VBDB6oXsVpDyMBHbShUjLYzg9GVmC8011In33tN9Xd8aluQm9CBEyjWumP2cpmhOVUhhUK1dZh4f9lUzjSmdwDKFtTcClAU1BiotqBM0phcYSQdKGNQc0tADYVqSzBJcNMRl3zcmDzbKpetARUL1dZgCgDqoZdnA2otwy6xvldIb457lrqXQmx56Nd7Rk7cQHnGbsbkK9vvhsIkL7A1qEYBtTWTFwvTFqHagQrUwqEwbQ0qD1APgU3bWrytKNRYmLYEVVDYoIWqFynfAlAhMOEnER2WPUVdord2n2o0UCyhcpxYFGhQ8rwsFCbZaTg0+LlmqFj9cnV1Zdz12Tv0Iuvx1jg4HAuTNImtQ8VonWt9nj6W1zs32DP/JU/ZCcjVUJh2qJRyANWbvtKbYOeZ/xJQdfldMhamLUPlmR/XA8q4J5RL4vLDxZ2jEJhihlO2Zv48LlCzV5R3TrlnCXIxTKWGaYtKRa/f0UnrzSl/pZRCpY6SZyuXIoCaCqatQeXZ0qm3jGqVU1imhmlLULkm1zH3jv02u0vRe8FN2bmuxNDBXDBtBSrf9F/KoQtUL3QgO8FaVjpka/LmhmntUHn2uDhsOtYFytjTY007c4jnOBMvBaFLwbRmqHDIsVaWPcsPuwF3gTIuR899f00dwqVhWitUns7Z4WDGLlDPlFKYvaNUynKqXGBaI1SeLQkO576YNm3tLfgswY/KDaY1QeXZY/Vor3ITUF+VUhddlSLAeXFxkeW2iLnCtBaoPHusfq6q6rW8qwkoY4DTc5BMCl960D1yh2kNUHnE5OhgaxNQj5RSva2lcxwoLgWmkqEKqPfHVVXdWxWKP9R13YtH8fuczF5pMJUKlccy9U72tB0eZAwf5GL2SoWpRKg85yMembtepFxe2Hc87JJbTJcOU0lQBZygcWTurEC1Zs+4ox0BLuYMLXGI0FpgKgUq6ppk2X3HeJC10eS1QBl7e0ud6rk2mHKHKuA0z565cypUC1UvyLmEc75WmIZANdcKJMqcAWHL2N19VVWPTXEeq0K1QBlPRmegkOEYHmY45XFQPMn1JVFF2zUx03aTZy7RDUOmE891LJuoE/uRWyYEGE9ED1GoJ0opjos9SgFHsCcq5v/fxgbVGmAKUaq5YCIvAYJxGLvrVrRToVqVMg7FBDx0cqjWBJMLqjlhEnW6vr62HWV2NNQyBCjj1GBRKV52zmPPRKnWCJMJqjlh4vn4ToQLHO6MVZ28Jk9esK5rYwgBlYLkuU+qAiqWextORUquikvdkAb78eNHm0pMki1RJ8fJ90fHwUY75RpQRpWSHp9sJjHJW+43na0EiDsBlaVnRz4OJ3faMuX1oXwqJdHUtR3fMVstZvKggHp0+k7yGjFAGXt8DbYt2cRI5ggjZFIHq8kG5pUlUh5L4/SdooFqe3zGRQzIJBma20FfTY0u/CIM+uOXIgicGGFIh0UIvqwGK1QLFHOliEvxeZQIdJKx3fT5ijyvv8vyKEcQk7lOqNNhzpPrDaKAaqEyTm3ZTV9eoITkRkI/skGa5TvGMbvRTrl+A1sYQUwfO+0vMRshpBD3a/5fAiyPk/E6i+/rDRN0yzNaoVqVMi634m/SW3BI6F6nGZRAgIuCiWO/AvcRXJ13GQSUz/ThS5Hh0pavZ1DPs2RB/CbH8Ar5eFNV1YfYDA0GqoXKGEEXf4oJ7o6eQ2xe9+sTlAB1Ijv5OtwS4+S5kMePBcra65PpGGRCdtENydB+zXQlEFgnUb26JD5Ux0G3DstIayC2sUM1HSghdxaY6Dh5rIZ3eMX1vFEKJTeu6/paKfXW9CCBilXHDDruaZkSwMxRF54jbAf5TfobJQGq9aeMUXT+Jk7g3FMxlqm6/J4qU1I8MAWN1fneLiVQ+FM46YQUeknmMe1Q+aok7d8DYfrVziQIioZPbvI00wdUrDo2DggJVGL+9oHktPDod9N9Jo8yJYOJ5ydTKA0qFAql6o33cc3uqE8Hkdw5AiYUCSccqJKk5EC1/lQwVDjqa555maSWIm5Cg2VIBag8ypQcpkkUKlSp6L7y4nwSYGP8b0/jSoBhL3ymgDDNJDBNClSIUtGKxGn0DAOMK+kNfFvm9wf4p5PBNDlQIVBxjRSGzFLYnfXwFkCjlFkDAQPyk8I0C1AaVMSpjCEFriFWJbsN41fR0vbkLgExcTRAyszjNuB4v4ydPRBbB5M45aZM1HXtjFPxHd0EBkh37Luu5voB5ZQ0NOAqyNmAapUKqNgvgZ1drElaHhcg4wRD9/RQArLFN/8OVPIkEfDQ8p8VKMlUXdfWacRyDa1QJs8j5ZzksOWeIC4B5UFYgA0sKI8AXzNq+m4oNNkolJ6Ruq7xp9g3wRhVl2spSDmdHaWiIC0rM1KUR3b3IKwiW1FGNCxmWeIvJQtYhhbMIgqlKRUmEGfd64EzbANYFPAWwOI95XwVGhANKdD0f2OLgtBVKqGghF63KFAaWDhJ+FbG4Rr9ZXSwcNw58n1NplBX5EiQCAkAEkAtlrIAqnXYMX1A5VUrrgcsNpPAp6DgAYsWHOBXLFbYtgfjL8r7oEw0kMvLy1BF4raLqpL+XtkApakVQAGW07fSfawvX740FUJCtaiM3ONYQERv9ubmpvmkIYjiRoxt4iuhSj9yaSXZAdWqFaaPnuBViBnkO1JBwIXZELjOz8+bFp+DI4/6kDeBSM8jMEWoK+btY1VVzJTNKmUJlKZWqBRTi6MCUaaKAyjAOjs7m21vKcwxP7e3tw1I5GsERFIsSDFTdUdPhpuCxKyBGguWbhalUkW9+JsoF7Cdnp42CsFPhMlpgEEdgeXv37/NpwAtz+c5AvOIDgQgsVlq1MLLKaBx3bMIoDpgYQZRLG+P0PbiQECl393dHYDQQet+T4fAd50ACaCAGgOnIb+NaaMPkjtIkveigNLAAiagAq4g5z20pYriyPWiPPL/k5OTI38sVtEC80FAEpBYcJmlabO9R5FA6S/TRtwBi97hYNUKrOgpLwMcuv8427NHuFO9WPFAdeACqvOC4BKIbpYOSO5AeUqgVS4AO8P/TlVgCe5DTOO2NWfFKtFqTV5oBdd1DVQMSJ+2n9bJfqH3DLgOYPi54zOnAGRA3gddsiqTF1sCrYrhd4mCAZv4YXy6oAMUcZj5BBoSCsThOqtTn5Dy3TRQIQW0XxNXAv8D0UFphpCivXAAAAAASUVORK5CYII=").toDrawable(context);
        closeImageButton.setImageDrawable(overlayClose);
        closeImageButton.setBackgroundColor(Color.TRANSPARENT);
        // The right margin equals the extra size added above, keeping the button's right edge
        // inset by the same 10dp.
        overlayCloseParams.setMargins(0, 0, margins, 0);
        closeImageButton.setLayoutParams(overlayCloseParams);
        return closeImageButton;
    }

    /**
     * Wraps the icon in a full-width vertical LinearLayout so the square icon can be centered
     * horizontally with 10dp above and 15dp below.
     */
    private LinearLayout createIconView(Context context) {
        LinearLayout iconLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconLayout.setLayoutParams(layoutParams);
        iconLayout.setOrientation(LinearLayout.VERTICAL);

        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        int imageSize = getIconSize(context);
        LinearLayout.LayoutParams overlayImageParams = new LinearLayout.LayoutParams(
                imageSize,
                imageSize);
        overlayImageParams.gravity = Gravity.CENTER;
        overlayImageParams.setMargins(0, ViewUtils.dpToPx(getResources(), 10), 0, ViewUtils.dpToPx(getResources(), 15));
        // FIT_XY stretches the bitmap to the exact square (80dp on low density, otherwise 100dp),
        // so icons that are not square are distorted rather than letterboxed.
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setLayoutParams(overlayImageParams);
        iconLayout.addView(iconView);
        // Starts loading the icon as a side effect of building the layout, so each call issues a
        // new download. Results return through this class's BitmapDownloadListener methods. A
        // fresh random UUID string is passed as the second argument.
        iconDownloadTask = new ImageDownloadTask(achievement.getIconurl(), UUID.randomUUID().toString(), this);
        iconDownloadTask.execute(new String[0]);
        return iconLayout;
    }

    /**
     * Returned as raw pixels, since GradientDrawable.setCornerRadius takes pixels and no dp
     * conversion is applied here.
     */
    private int getModalCornerRadius() {
        return isLowDensity() ? 5 : 15;
    }

    /**
     * The top margin is half the close button size (40dp / 2 = 20dp), so the taller close button,
     * placed at the container's top, hangs over the card's upper edge. There is 26dp of side
     * margin on each side.
     */
    private LinearLayout createModalPanel(Context context) {
        LinearLayout modalPanelLayout = new LinearLayout(context);
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.gravity = Gravity.TOP;
        int marginLeft = ViewUtils.dpToPx(getResources(),26);
        bodyParams.setMargins(marginLeft, getCloseButtonSize(context) / 2, marginLeft, 0);
        modalPanelLayout.setLayoutParams(bodyParams);
        modalPanelLayout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable bodyDrawable = new GradientDrawable();
        bodyDrawable.setCornerRadius(getModalCornerRadius());
        // White with alpha 229, so the card is slightly see-through over the dimmed screen.
        bodyDrawable.setColor(Color.argb(229, 255, 255, 255));
        ViewUtils.setBackground(modalPanelLayout, bodyDrawable);

        TextView titleView = createTitleView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, ViewUtils.dpToPx(getResources(), 25), 0, ViewUtils.dpToPx(getResources(), 4));
        titleView.setLayoutParams(titleParams);
        // The title is forced onto one line and truncated with an ellipsis at the end, so a long
        // achievement name cannot grow the card.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        modalPanelLayout.addView(titleView);
        // The strip is built here but added only after the captions and icon. Child order follows
        // addView order, not creation order.
        buttonContainer = createBackdrop(context);
        modalPanelLayout.addView(createLabel(context, RewardConfig.getInstance().getValue("rewarduimodaltitle")));
        // %d needs getPoint to return an integer type, or String.format throws
        // IllegalFormatConversionException. For 50 points the caption is "50" followed directly by
        // the configured suffix, with no space.
        modalPanelLayout.addView(createLabel(context, String.format("%d%s", achievement.getPoint(),
                RewardConfig.getInstance().getValue("rewarduimodalpoint"))));
        modalPanelLayout.addView(createIconView(context));
        modalPanelLayout.addView(buttonContainer);
        // Makes the whole card, not only the strip, trigger onMissionAchieved. Only the close
        // button, which has its own listener, behaves differently.
        modalPanelLayout.setClickable(true);
        modalPanelLayout.setOnClickListener(new BackdropClickListener());
        return modalPanelLayout;

    }

    /**
     * Bold 20dp black title centered on a transparent background, showing the achievement name.
     */
    private TextView createTitleView (Context context) {
        TextView titleView = new TextView(context);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(achievement.getName());
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    /**
     * Returned in dp units, since createAcquireLabel applies it with COMPLEX_UNIT_DIP.
     */
    private float getAcquireTextSize(Context context) {
        return isLowDensity() ? 13 : 18;
    }

    /**
     * Fixed 40dp converted to pixels. It drives both the close button's size and the panel's top
     * offset, so changing it moves both together.
     */
    private int getCloseButtonSize(Context context) {
        return ViewUtils.dpToPx(context.getResources(), 40);
    }

    private int getIconSize(Context context) {
        int iconSize = isLowDensity() ? 80 : 100;
        return ViewUtils.dpToPx(context.getResources(), iconSize);
    }

    /**
     * Takes the shorter screen side, so the card keeps the same width in portrait and landscape.
     * For example, 1080x1920 on a phone gives 1080 * 0.85 = 918 px, and 2560x1600 on a tablet
     * gives 1600 * 0.45 = 720 px. The int cast truncates, and the inherited screen sizes are read
     * at the moment this runs during construction.
     */
    private int getModalWidth(Context context) {
        float widthFactor = ViewUtils.isTablet(context) ? 0.45f : 0.85f;
        return (int) ((screenWidth > screenHeight ? (float) screenHeight : screenWidth) * widthFactor );
    }

    /**
     * Runs from the constructor after super(), so the achievement, listener and screen metrics it
     * reads come from PointBadgeView's constructor.
     */
    public void initLayout(Context context) {
        // Being clickable with no listener, the dimmed area (black at alpha 102, about 40%)
        // absorbs taps outside the card so they do not reach views underneath, and does nothing
        // itself.
        setClickable(true);
        setBackgroundColor(Color.argb(102, 0, 0, 0));

        FrameLayout overlayContainer = createContainer(context);
        LinearLayout body = createModalPanel(context);

        overlayContainer.addView(body);
        // Added after the panel so the close button is drawn above the card where they overlap.
        closeButton = createCloseButton(context);
        overlayContainer.addView(closeButton);

        setGravity(Gravity.CENTER);
        addView(overlayContainer);
    }

    /**
     * Runs after the download finishes and puts the bitmap into the icon. The null check covers a
     * callback that arrives while iconView is still unset.
     */
    @Override
    public void downloadBitmapImage(ImageResult result) {
        if (iconView != null) {
            iconView.setImageBitmap(result.getBitmap());
        }

    }

    /**
     * On failure only a warning is logged. The icon keeps its transparent background and reserved
     * size, leaving an empty square in the card.
     */
    @Override
    public void downloadBitmapImageFailed(String resourcePath) {
        Log.w("ModalOverlay", "Image download failed");
    }

    /**
     * Shared by the card and the strip. It reports the achievement given at construction and does
     * nothing when no listener was supplied.
     */
    private class BackdropClickListener implements OnClickListener {

        @Override
        public void onClick(View v) { if (listener != null) listener.onMissionAchieved(achievement); }
    }

    /**
     * Used only by the close button. It notifies the listener without passing the achievement, and
     * does nothing when the listener is null.
     */
    private class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {if (listener != null) listener.onClose(); }
    }
}
