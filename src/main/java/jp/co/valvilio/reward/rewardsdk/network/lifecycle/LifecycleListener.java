/*
 * Callback pair signalled when an operation starts and when it finishes.
 */
package jp.co.valvilio.reward.rewardsdk.network.lifecycle;

public interface LifecycleListener {

    void onStart();
    void onFinish();
}
