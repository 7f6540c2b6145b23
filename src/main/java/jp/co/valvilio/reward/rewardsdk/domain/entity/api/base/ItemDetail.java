/*
 * Describes one item entry: count, URLs, label, rank, score, shop fields, discount type, and start
 * and expiry dates. All of these are filled through setters after the no-argument constructor.
 * Numeric fields default to 0 and object fields to null until set. Only count, URL, label, rank,
 * score and expiry date have getters here.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity.api.base;

import java.util.Date;

public class ItemDetail {

    private int count;
    private String url;
    private String label;
    private int rank;
    private int score;
    /**
     * getExpiryDate returns this Date by reference, so a caller that mutates the returned Date
     * changes the item itself.
     */
    private Date expiryDate;
    private String itemId;
    private String redirectUrl;
    private String shopId;
    private String shopManagementId;
    private String shopName;
    private String scClid;
    private int discountType;
    private Date startDate;

    /**
     * Leaves every field at its default so the item can be built step by step through the setters.
     */
    public ItemDetail() {
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setItemId(String value) {
        this.itemId = value;
    }

    public void setStartDate(Date value) {
        this.startDate = value;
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

    public void setDiscountType(int value) {
        this.discountType = value;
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

    public void setRedirectUrl(String value) {
        this.redirectUrl = value;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return this.label;
    }

    public void setShopId(String value) {
        this.shopId = value;
    }

    public int getRank() {
        return rank;
    }

    public void setShopManagementId(String value) {
        this.shopManagementId = value;
    }

    public void setShopName(String value) {
        this.shopName = value;
    }

    public void setScClid(String value) {
        this.scClid = value;
    }
}
