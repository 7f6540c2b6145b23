/*
 * Callback pair: one method receives mission achievement data, the other takes no arguments.
 */
package jp.co.valvilio.reward.rewardsdk.ui.callback;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

public interface AchievementListener {
    void onMissionAchieved(MissionAchievementData data);
    void onClose();
}
