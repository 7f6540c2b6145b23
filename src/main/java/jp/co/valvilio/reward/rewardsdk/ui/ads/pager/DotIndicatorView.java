/*
 * Draws a horizontal, centred row of count small dots that marks which page of a pager is current.
 * Each dot has its own StateListDrawable: dark gray when selected, light gray otherwise.
 * setCurrent marks only the child at the given index as selected. The constructor selects dot 0.
 * An index outside 0..count-1 leaves no dot selected, and a count of 0 gives an empty row.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.ui.ViewUtils;

public class DotIndicatorView extends LinearLayout {

    public DotIndicatorView(Context context, int count, int circleMargin) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 8 dp converted to pixels, used for both width and height so the oval drawn in it is a
        // circle.
        int dotSize = ViewUtils.dpToPixels(context.getResources(), 8);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // circleMargin goes only on the left of dots after the first, so it acts as the gap
            // between dots. For example, 3 dots with margin 4 get two 4-pixel gaps and no leading
            // space.
            params.setMargins(i == 0 ? 0 : circleMargin, 0, 0, 0);
            dot.setLayoutParams(params);
            ViewUtils.setBackgroundDrawable(dot, createDotDrawable());
            addView(dot);
        }
        setCurrent(0);
    }

    private StateListDrawable createDotDrawable() {
        StateListDrawable dotDrawable = new StateListDrawable();
        // Order matters here. StateListDrawable uses the first state set that matches, and the
        // empty set matches every state, so the selected state must be added before it.
        dotDrawable.addState(new int[]{android.R.attr.state_selected}, createCircle(Color.DKGRAY));
        dotDrawable.addState(new int[]{}, createCircle(Color.LTGRAY));
        return dotDrawable;
    }

    private GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == current);
        }
    }
}
