/*
 * Reads a coupon list reply into the ItemList created with the client, adding one ItemDetail per
 * entry of the "items" array. The constructor builds the store and tags it "normal". parseResponse
 * then fills that same store and returns it on every path, so a caller always gets a list. The
 * list stays empty when the reply has no status, has a status other than "ok", or has no items.
 * The store is never cleared, so parsing a second reply with the same client adds to the items
 * already there.
 */
package jp.co.valvilio.reward.rewardsdk.network.adrequest.coupon;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ItemDetail;
import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ItemList;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdErrorListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.ad.AdResponseListener;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.AdSdkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponClient extends AdSdkHttpClient {
    /** Log Tag*/
    private static String TAG = "AdSDKCouponClient";
    /** Coupon store*/
    protected ItemList couponStore;

    /**
     * <p>Coupon API client</p>
     * @param url
     * @param successListener
     * @param errorListener
     */
    public CouponClient(final String url, final AdResponseListener successListener,
                        final AdErrorListener errorListener) {
        super(url, successListener, errorListener);
        couponStore = new ItemList();
        // A subclass may replace this type after calling this constructor, as the search client
        // does.
        couponStore.setType("normal");
    }

    @Override
    public Object parseResponse(final JSONObject jsonObject) {
        try {
            if (jsonObject.isNull("status")) {
                return couponStore;
            }
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                if (jsonObject.isNull("items")) {
                    return couponStore;
                }
                JSONArray dataList = jsonObject.getJSONArray("items");

                // The pattern carries no time zone, so start and end times are read in the
                // device's default zone. One formatter serves every item of this reply.
                DateFormat dateFormat =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                for (int i = 0; i < dataList.length(); i++) {
                    try {
                        JSONObject data = dataList.getJSONObject(i);
                        ItemDetail itemDetail = new ItemDetail();

                        if (!data.isNull("item_id")) {
                            itemDetail.setItemId(data.getString("item_id"));
                        }
                        if (!data.isNull("item_name")) {
                            itemDetail.setLabel(data.getString("item_name"));
                        }
                        // item_price is stored as the rank, and discount_amount is stored further
                        // down as the score.
                        if (!data.isNull("item_price")) {
                            itemDetail.setRank(data.getInt("item_price"));
                        }
                        if (!data.isNull("item_image_url")) {
                            itemDetail.setUrl(data.getString("item_image_url"));
                        }
                        if (!data.isNull("redirect_url")) {
                            itemDetail.setRedirectUrl(data.getString("redirect_url"));
                        }
                        if (!data.isNull("discount_type")) {
                            itemDetail.setDiscountType(data.getInt("discount_type"));
                        }
                        if (!data.isNull("discount_amount")) {
                            itemDetail.setScore(data.getInt("discount_amount"));
                        }
                        if (!data.isNull("shop_id")) {
                            itemDetail.setShopId(data.getString("shop_id"));
                        }
                        if (!data.isNull("shop_mng_id")) {
                            itemDetail.setShopManagementId(data.getString("shop_mng_id"));
                        }
                        if (!data.isNull("shop_name")) {
                            itemDetail.setShopName(data.getString("shop_name"));
                        }
                        if (!data.isNull("start_time")) {
                            itemDetail.setStartDate(dateFormat.parse(data.getString("start_time")));
                        }
                        if (!data.isNull("end_time")) {
                            itemDetail.setExpiryDate(dateFormat.parse(data.getString("end_time")));
                        }
                        if (!data.isNull("sc_clid")) {
                            itemDetail.setScClid(data.getString("sc_clid"));
                        }
                        // The count is the price minus the discount: an item with item_price 1000
                        // and discount_amount 200 gets a count of 800. When either field was null
                        // or absent, the getter's value for an unset field is used instead.
                        itemDetail.setCount(itemDetail.getRank() - itemDetail.getScore());

                        // This line is reached only when every present field parsed, so an item
                        // with a bad date or a value of the wrong type is left out entirely rather
                        // than added half filled.
                        couponStore.addItem(itemDetail);
                    } catch (JSONException e) {
                        // a wrong item is skipped, and the next ones are read
                        Log.w(TAG, "Coupon item format is wrong");
                    } catch (ParseException e) {
                        Log.w(TAG, "Coupon date format is wrong");
                    }
                }
            }
        } catch (JSONException e) {
            // An "items" value that is not an array ends the parse here, and the store is returned
            // without new entries from this reply.
            Log.w(TAG, "Coupon response format is wrong");
        } catch (IllegalArgumentException e) {
            // This is raised if SimpleDateFormat rejects its pattern; the store is still returned.
            Log.w(TAG, "Dateformat is wrong");
        }
        return couponStore;
    }
}
