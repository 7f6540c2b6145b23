/*
 * Reads the app code from the host app's manifest metadata and stores it in SdkContext. Each
 * getInstance call reads the manifest anew and returns a new resolver holding the value, which is
 * null when the code is absent.
 */
package jp.co.valvilio.reward.rewardsdk.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import jp.co.valvilio.reward.rewardsdk.core.SdkContext;

/**
 * Resolves the app code that the host app declares in its manifest:
 * {@code <meta-data android:name="jp.co.valvilio.reward.rewardsdk.appcode" android:value="..."/>}
 */
public class AppCodeResolver {

    public static final String APP_CODE_KEY = "jp.co.valvilio.reward.rewardsdk.appcode";

    private final String appCode;

    private AppCodeResolver(String appCode) {
        this.appCode = appCode;
    }

    public static AppCodeResolver getInstance(Context context) {
        String appCode = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // getString returns null when the key is absent or its value is not a string; a
                // purely numeric android:value such as 12345 is stored as an integer, so it reads
                // as null here.
                appCode = metaData.getString(APP_CODE_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AppCodeResolver", "Application info is not available");
        }
        // A null result is stored too, replacing any code set earlier.
        SdkContext.getInstance().setAppCode(appCode);
        return new AppCodeResolver(appCode);
    }

    public String getAppCode() {
        return appCode;
    }

    public static boolean isAppCodeValid(String appCode) {
        // Only non-blank codes pass: null is invalid, and so is "  ", which is empty after trim.
        return appCode != null && !appCode.trim().isEmpty();
    }
}
