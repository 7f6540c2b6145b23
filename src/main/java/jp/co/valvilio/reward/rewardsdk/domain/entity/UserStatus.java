/*
 * Holds a user's login and point state and converts it into a RakutenRewardUser. That conversion
 * is the only way to read the state, because the class has no getters.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;

public class UserStatus {

    private boolean loggedIn;
    private boolean pending;
    private int unclaimed;
    private int point;

    public RakutenRewardUser toRewardUser() {
        RakutenRewardUser rakutenRewardUser = new RakutenRewardUser();
        // The user counts as signed in only when logged in and not pending; for example,
        // loggedIn=true with pending=true gives setSignin(false).
        rakutenRewardUser.setSignin(loggedIn && !pending);
        rakutenRewardUser.setPoint(point);
        rakutenRewardUser.setUnclaimed(unclaimed);
        return rakutenRewardUser;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setUnclaimed(int unclaimed) {
        this.unclaimed = unclaimed;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
