/*
 * Returns true only on API levels below 21 (LOLLIPOP).
 */
package jp.co.valvilio.reward.rewardsdk.util;

public class SdkVersion {

    public static boolean isPreLollipop() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
    }
}
