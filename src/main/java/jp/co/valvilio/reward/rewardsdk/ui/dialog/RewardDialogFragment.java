/*
 * Builds a single-button alert dialog whose title and message are read from the fragment's
 * argument bundle and whose button label comes from RewardConfig; pressing the button dismisses
 * the fragment.
 */
package jp.co.valvilio.reward.rewardsdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

public class RewardDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Arguments must be set with setArguments before the dialog is created; otherwise args is
        // null and the lookups below throw.
        Bundle args = getArguments();
        // Two-step lookup: RewardConfig turns the fixed key into a bundle key, and that bundle key
        // selects the title string, so a missing bundle entry gives a null title.
        builder.setTitle(args.getString(RewardConfig.getInstance().getValue("rewarddialogtitle")));
        builder.setMessage(args.getString(RewardConfig.getInstance().getValue("rewarddialogmessage")));
        // Unlike title and message, the button label is the config value itself rather than a
        // bundle key.
        builder.setPositiveButton(
                RewardConfig.getInstance().getValue("rewarduiclose"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss the dialog
                        RewardDialogFragment.this.dismiss();
                    }
                }
        );

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
