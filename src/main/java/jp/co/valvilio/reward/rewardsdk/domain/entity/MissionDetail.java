/*
 * Holds one mission's details as set through its setters and converts them into a
 * MissionAchievementData. toMissionAchievementData copies every field and derives two more from
 * the display type: its wire string and a custom flag. isDisplayable lets callers skip missions
 * whose type is NODISPLAY.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity;

import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;

public class MissionDetail {

    private String name;
    private String action;
    private String iconUrl;
    private String instruction;
    /**
     * This must be non-null before toMissionAchievementData is called, because that method
     * dereferences it; a null value there throws NullPointerException.
     */
    private DisplayType notificationType;
    private int point;
    private Date achievedDate;

    public Date getAchievedDate() {
        return achievedDate;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAchievedDate(Date achievedDate) {
        this.achievedDate = achievedDate;
    }

    public void setNotificationType(DisplayType notificationType) {
        this.notificationType = notificationType;
    }

    public String getAction() {
        return action;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public MissionAchievementData toMissionAchievementData() {
        MissionAchievementData missionAchievementData = new MissionAchievementData();
        missionAchievementData.setName(name);
        missionAchievementData.setAction(action);
        missionAchievementData.setPoint(point);
        missionAchievementData.setIconurl(iconUrl);

        missionAchievementData.setInstruction(instruction);
        missionAchievementData.setAchievedDate(getAchievedDate());
        missionAchievementData.setNotificationtype(notificationType.getValue());
        // Compares wire strings, so the flag is true only for CUSTOM; for example, BANNER gives
        // setCustom(false).
        missionAchievementData.setCustom(DisplayType.CUSTOM.getValue().equals(notificationType
                .getValue()));
        return missionAchievementData;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public DisplayType getNotificationType() {
        return notificationType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null notification type counts as displayable, because only NODISPLAY returns false.
     */
    public boolean isDisplayable() {
        return getNotificationType() != DisplayType.NODISPLAY;
    }
}
