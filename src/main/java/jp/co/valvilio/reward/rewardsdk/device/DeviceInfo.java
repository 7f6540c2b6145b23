package jp.co.valvilio.reward.rewardsdk.device;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceInfo {

    /**
     * @return the advertising id from Google Play services, or null where it is not available
     * or ad tracking is limited
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adIdInfo != null && !adIdInfo.isLimitAdTrackingEnabled()) {
                return adIdInfo.getId();
            }
        } catch (Exception e) {
            Log.w("RewardSDK", "Advertisement ID is not available");
        }
        return null;
    }
}
