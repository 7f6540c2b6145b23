/*
 * Wraps a list of MissionAchievementData. The list is null until setMissions is called, and
 * getMissions returns the same reference that was set, not a copy.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

public class MissionList {

    private List<MissionAchievementData> missions;

    public MissionList() {

    }

    public List<MissionAchievementData> getMissions() {
        return this.missions;
    }

    public void setMissions(List<MissionAchievementData> missions) {
        this.missions = missions;
    }
}
