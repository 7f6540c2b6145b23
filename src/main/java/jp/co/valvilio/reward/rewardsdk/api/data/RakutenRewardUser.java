/*
 * A user's sign-in flag, point count and unclaimed count; all start as false or zero until set,
 * and only the sign-in flag can be read back.
 */
package jp.co.valvilio.reward.rewardsdk.api.data;

public class RakutenRewardUser {

    private boolean signin;
    private int point;
    private int unclaimed;

    public boolean isSignin() {
        return signin;
    }

    public void setSignin(boolean signin) {
        this.signin = signin;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setUnclaimed(int unclaimed) {
        this.unclaimed = unclaimed;
    }
}
