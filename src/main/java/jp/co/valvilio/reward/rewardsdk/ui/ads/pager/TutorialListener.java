/*
 * Callbacks a tutorial overlay fires when its close button or its sign-in button is clicked.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.pager;

public interface TutorialListener {

    void onClose();

    void onSignIn();

}
