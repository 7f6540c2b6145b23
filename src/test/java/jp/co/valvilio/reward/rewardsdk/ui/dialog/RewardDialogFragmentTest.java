/*
 * Robolectric test of RewardDialogFragment. The title and message are passed as arguments under
 * keys taken from RewardConfig, and the fragment is shown through the platform fragment manager.
 * The test then reads the resulting AlertDialog's title, message and positive button label, and
 * checks that tapping the button both dismisses the dialog and removes the fragment.
 */
package jp.co.valvilio.reward.rewardsdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogFragmentTest {

    @Test
    public void showsTitleAndMessageFromArgumentsAndClosesOnButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardConfig config = RewardConfig.getInstance();
        Bundle args = new Bundle();
        // The argument keys are themselves config values, so the test uses the same keys the
        // fragment reads.
        args.putString(config.getValue("rewarddialogtitle"), "Mission complete");
        args.putString(config.getValue("rewarddialogmessage"), "You earned 10 points");
        RewardDialogFragment fragment = new RewardDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "reward");
        // show() commits a fragment transaction that runs later on the main looper. Idling runs it
        // so that getDialog() returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Mission complete", shadowOf(dialog).getTitle().toString());
        assertEquals("You earned 10 points",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button close = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button is labelled with the configured close text.
        assertEquals(config.getValue("rewarduiclose"), close.getText().toString());

        close.performClick();
        // Removing the fragment after dismissal is also posted, so the looper is idled again
        // before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(fragment.isAdded());
    }
}
