/*
 * Static helpers for pixel sizes, colors, backgrounds and screen class; dpToPixels and
 * setBackgroundDrawable only delegate to dpToPx and setBackground.
 */
package jp.co.valvilio.reward.rewardsdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ViewUtils {

    public static int dpToPx(Resources resources, int dp) {
        // The result is truncated toward zero: 3 dp at density 2.625 gives 7.875, returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dpToPixels(Resources resources, int dp) {
        return dpToPx(resources, dp);
    }

    public static float getDensity(Resources resources) {
        return resources.getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static TextView createTextView(Context context) {
        return new TextView(context);
    }

    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground needs API 16 or later.
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static boolean isTablet(Context context) {
        // Screen size classes are ordered small < normal < large < xlarge, so large and xlarge
        // screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
