/*
 * Bundles the outcome of a reward call: a success flag, the mission detail and the user status. It
 * also carries the enabled flag inherited from BooleanState, which is a separate value from
 * success.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

public class RewardResponse extends BooleanState {

    private boolean success;
    private MissionDetail mission;
    private UserStatus user;

    public void setUser(UserStatus user) {
        this.user = user;
    }

    public void setMission(MissionDetail mission) {
        this.mission = mission;
    }

    public UserStatus getUser() {
        return user;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public MissionDetail getMission() {
        return mission;
    }

    public boolean isSuccess() {
        return success;
    }
}
