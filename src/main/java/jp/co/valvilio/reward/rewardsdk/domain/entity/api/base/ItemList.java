/*
 * Collects ItemDetail entries in insertion order in a list that starts empty and is never null.
 * getItems returns that live list, so additions made through either path are shared.
 */
package jp.co.valvilio.reward.rewardsdk.domain.entity.api.base;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    List<ItemDetail> items = new ArrayList<>();

    public List<ItemDetail> getItems() {
        return this.items;
    }
    public void setType(String type) {

    }

    public void addItem(ItemDetail itemDetail) {
        this.items.add(itemDetail);
    }
}
