/*
 * Loads a drawable resource once, when constructed through ContextCompat, and returns that same
 * object on every later getDrawable call.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class TutorialPage {

    private Drawable drawable;

    public TutorialPage(int drawableResId, Context context) {
        drawable = ContextCompat.getDrawable(context, drawableResId);
    }

    public Drawable getDrawable() {
        return drawable;
    }

}
