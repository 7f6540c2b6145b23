package jp.co.valvilio.reward.rewardsdk.domain.entity.api.base;

import java.util.Date;

public class ItemDetail {

    private int count;
    private String url;
    private String label;
    private int rank;
    private int score;
    private Date expiryDate;

    public ItemDetail() {
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void ignoreValue(String value) {
        // ignored
    }

    public void ignoreValue(Date value) {
        // ignored
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void ignoreValue(int value) {
        // ignore
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void ignoreValue2(String value) {
        // ignored
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return this.label;
    }

    public void ignoreValue3(String value) {
        // ignored
    }

    public int getRank() {
        return rank;
    }

    public void ignoreValue4(String value) {
        // ignored
    }

    public void ignoreValue5(String value) {
        // ignored
    }

    public void ignoreValue6(String value) {
        // ignored
    }
}
