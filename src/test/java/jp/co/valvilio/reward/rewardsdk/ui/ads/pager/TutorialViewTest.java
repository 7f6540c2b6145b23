/*
 * Robolectric tests for the tutorial view. show() attaches a TutorialView to a fresh activity's
 * content frame, and the tests then check its pages, page dots and buttons. Listener callbacks go
 * into a shared calls list, so a test can check both which callbacks fired and their order.
 * Whether the sign-in button appears depends on the app code in the application's manifest
 * meta-data, which the second test writes before it builds the view.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

import static jp.co.valvilio.reward.rewardsdk.ui.Views.find;
import static jp.co.valvilio.reward.rewardsdk.ui.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewTest {

    /**
     * Callback names in the order they arrive. JUnit creates a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds and resumes an activity, then attaches the view under android.R.id.content with this
     * test's listener. Each call returns a new view in a new activity.
     */
    private TutorialView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TutorialView view = new TutorialView(activity, new TutorialListener() {
            @Override public void onClose() { calls.add("close"); }
            @Override public void onSignIn() { calls.add("signin"); }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // Runs any work posted to the main thread while the view was being attached, so the
        // assertions see a settled view tree.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void withoutAppCodeShowsPagesDotsAndSignIn() {
        TutorialView view = show();
        RewardConfig config = RewardConfig.getInstance();
        // Both page texts are looked up through their config values rather than literals, so the
        // test follows whatever the config holds.
        text(view, config.getValue("rewarduitutorialwelcome"));
        text(view, config.getValue("rewarduitutorialrakutenpoint"));

        ViewPager pager = find(view, ViewPager.class).get(0);
        // With no app code in the meta-data, the pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
        DotIndicatorView dots = find(view, DotIndicatorView.class).get(0);
        // Dot 0 is selected on first show. Jumping to page 2 without smooth scrolling must select
        // dot 2 and clear dot 0.
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(2, false);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // Sign-in is tapped first and the first ImageButton second, which gives the expected order
        // signin then close.
        text(view, config.getValue("rewarduitutorialsignin")).performClick();
        find(view, ImageButton.class).get(0).performClick();
        assertEquals(List.of("signin", "close"), calls);

        // close() must detach the view from its parent.
        view.close();
        assertNull(view.getParent());
    }

    @Test
    public void withValidAppCodeHidesSignIn() throws Exception {
        // Puts an app code into the manifest meta-data through the package manager shadow before
        // show() builds the view that reads it.
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("jp.co.valvilio.reward.rewardsdk.appcode", "app-123");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        // With an app code present, no Button exists anywhere in the tree, so the sign-in button
        // is not shown.
        assertTrue(find(show(), Button.class).isEmpty());
    }
}
