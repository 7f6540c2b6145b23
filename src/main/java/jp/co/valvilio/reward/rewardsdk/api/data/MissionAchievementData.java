/*
 * Plain holder for one achieved mission, filled field by field through setters; only the name,
 * point count and icon URL can be read back through getters.
 */
package jp.co.valvilio.reward.rewardsdk.api.data;

import java.util.Date;

public class MissionAchievementData {

    private String name;
    private String action;
    private int point;
    private String iconurl;
    private String instruction;
    /**
     * Holds the Date object as it was passed, so later changes to that object show here.
     */
    private Date achievedDate;
    private String notificationtype;
    /**
     * false until it is set.
     */
    private boolean custom;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setAchievedDate(Date achievedDate) {
        this.achievedDate = achievedDate;
    }

    public void setNotificationtype(String notificationtype) {
        this.notificationtype = notificationtype;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
