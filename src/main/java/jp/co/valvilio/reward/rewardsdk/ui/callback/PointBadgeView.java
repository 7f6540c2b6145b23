/*
 * A screen layout that stores a mission achievement and a listener for subclasses to use. It also
 * provides createPointBadge, which builds a red oval holding a bold white, centred "P". The
 * constructor only stores the two values; building the badge and placing it in a layout is left to
 * callers of createPointBadge.
 */
package jp.co.valvilio.reward.rewardsdk.ui.callback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;
import jp.co.valvilio.reward.rewardsdk.ui.layout.ScreenLayout;

public class PointBadgeView extends ScreenLayout {

    protected MissionAchievementData achievement;
    protected AchievementListener listener;

    public PointBadgeView(Context context, MissionAchievementData achievement, AchievementListener listener) {
        super(context);
        this.achievement = achievement;
        this.listener = listener;
    }

    protected LinearLayout createPointBadge(Context context) {
        LinearLayout badgeLayout = new LinearLayout(context);
        // Centring makes the P sit in the middle of the oval. No size is set here, so the oval's
        // size comes from the layout params the caller gives the returned layout.
        badgeLayout.setGravity(Gravity.CENTER);

        GradientDrawable badgeDrawable = new GradientDrawable();
        badgeDrawable.setShape(GradientDrawable.OVAL);
        badgeDrawable.setColor(Color.rgb(191, 0, 0));
        ViewUtils.setBackground(badgeLayout, badgeDrawable);

        TextView pointMark = new TextView(context);
        pointMark.setTypeface(pointMark.getTypeface(), Typeface.BOLD);
        // Uses 13 dp when the inherited isLowDensity check is true, otherwise 18 dp. Because the
        // unit is DIP rather than SP, the user's font-scale setting does not change it.
        pointMark.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isLowDensity() ? 13 : 18);
        pointMark.setGravity(Gravity.CENTER);
        pointMark.setText("P");
        pointMark.setTextColor(Color.WHITE);
        badgeLayout.addView(pointMark);
        return badgeLayout;
    }
}
