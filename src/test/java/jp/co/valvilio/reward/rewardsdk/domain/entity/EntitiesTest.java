/*
 * Plain JUnit tests, with no Android runtime, for entity conversions and for lookups of enum
 * constants from their API values.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;

public class EntitiesTest {

    @Test
    public void missionDetailBecomesAchievementDataAndShowsUnlessNone() {
        MissionDetail mission = new MissionDetail();
        mission.setName("Daily login");
        mission.setPoint(5);
        mission.setIconUrl("http://127.0.0.1/icon.png");
        // "CUSTOM" maps to a display type other than NODISPLAY, so the mission is displayable.
        mission.setNotificationType(DisplayType.fromValue("CUSTOM"));
        MissionAchievementData data = mission.toMissionAchievementData();
        assertEquals("Daily login", data.getName());
        assertEquals(5, data.getPoint());
        assertEquals("http://127.0.0.1/icon.png", data.getIconurl());
        assertTrue(mission.isDisplayable());

        mission.setNotificationType(DisplayType.fromValue("NONE"));
        assertFalse(mission.isDisplayable());
    }

    @Test
    public void userIsSignedInOnlyWhenLoggedInAndNotPending() {
        // Each row is {loggedIn, pending, expected signin}: a user counts as signed in only when
        // logged in and not pending.
        boolean[][] cases = {{true, false, true}, {true, true, false}, {false, false, false}};
        for (boolean[] c : cases) {
            UserStatus status = new UserStatus();
            status.setLoggedIn(c[0]);
            status.setPending(c[1]);
            assertEquals(c[2], status.toRewardUser().isSignin());
        }
    }

    @Test
    public void typesAndSizesFromTheirValues() {
        assertSame(DisplayType.NODISPLAY, DisplayType.fromValue("NONE"));
        // Lookup is by API value rather than constant name: "NONE" gives NODISPLAY, and the name
        // "NODISPLAY" itself gives null.
        assertNull(DisplayType.fromValue("NODISPLAY"));

        assertSame(RAdSize.RECTANGLE, RAdSize.fromValue("RECTANGLE"));
        assertSame(RAdSize.FULLSCREEN, RAdSize.fromValue("FULLSCREEN"));
        // Unknown and null sizes fall back to BANNER.
        assertSame(RAdSize.BANNER, RAdSize.fromValue("huge"));
        assertSame(RAdSize.BANNER, RAdSize.fromValue(null));

        assertSame(AdType.COUPON, AdType.from(AdType.COUPON.toInt()));
        assertSame(AdType.DFPWEB, AdType.from(3));
        // toInt and from round-trip, 3 maps to DFPWEB, and an unknown number gives OTHERS.
        assertSame(AdType.OTHERS, AdType.from(42));
    }
}
