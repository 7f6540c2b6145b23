/*
 * Holds a mutable enabled flag that is false until set; response types extend it to inherit the
 * flag.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

public class BooleanState {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
