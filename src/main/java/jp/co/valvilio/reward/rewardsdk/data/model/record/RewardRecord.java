/*
 * Holds one reward entry as a mutable bean. Title, count, date, category and link are set one at a
 * time through setters and read back unchanged through getters, with no validation.
 */
package jp.co.valvilio.reward.rewardsdk.data.model.record;

import java.util.Date;

public class RewardRecord {

    private String title;
    /**
     * The count is boxed, so it stays null until setCount is called and getCount then returns
     * null.
     */
    private Integer count;
    private Date date;
    private String category;
    private String link;

    public RewardRecord() {
    }

    public String getTitle() {
        return title;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return this.date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getCount() {
        return count;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }
}
