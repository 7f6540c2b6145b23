/*
 * A LinearLayout base that records the default display's pixel size and a density scale factor in
 * every constructor, so subclasses can size themselves from these protected fields; isLowDensity
 * classifies the screen from that factor.
 */
package jp.co.valvilio.reward.rewardsdk.ui.layout;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ScreenLayout extends LinearLayout {

    /**
     * Pixel dimensions of the default display, set here only during construction, so they are not
     * refreshed when the screen rotates.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float density;

    public ScreenLayout(Context context) {
        super(context);
        initScreenMetrics(context);
    }

    public ScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenMetrics(context);
    }

    public ScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenMetrics(context);
    }

    @SuppressWarnings("deprecation")
    private void initScreenMetrics(final Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        Point displaySize = new Point();
        // getSize can exclude system decoration such as the navigation bar, so these values may be
        // smaller than the physical panel.
        display.getSize(displaySize);
        screenWidth = displaySize.x;
        screenHeight = displaySize.y;

        // Scale relative to the 160 dpi baseline: 240 dpi gives 1.5, 320 dpi gives 2.0.
        density = metrics.densityDpi / 160f;
    }

    /**
     * True up to and including 1.6, that is densityDpi up to 256: a 240 dpi screen (1.5) counts as
     * low, a 320 dpi screen (2.0) does not.
     */
    protected boolean isLowDensity() {
        return density <= 1.6f;
    }
}
