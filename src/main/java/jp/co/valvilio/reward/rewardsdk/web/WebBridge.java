package jp.co.valvilio.reward.rewardsdk.web;

import android.util.Log;

import org.json.JSONObject;

/**
 * Receives the reports that the SDK's web views make of their errors.
 */
public class WebBridge {

    private static final WebBridge instance = new WebBridge();

    public static WebBridge getInstance() {
        return instance;
    }

    /**
     * Only logs the report as a warning under the tag RewardSDKWeb. A null report throws.
     */
    public void process(JSONObject report) {
        Log.w("RewardSDKWeb", report.toString());
    }
}
