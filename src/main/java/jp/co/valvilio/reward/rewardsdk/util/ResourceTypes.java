/*
 * Classifies URLs for web resource handling: style or script files, image files, and URLs
 * containing the configured reward cookie marker. It also supplies a fixed gray color. The
 * extension checks lowercase the URL and test only its end, so "a.css?v=1" does not match.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

public class ResourceTypes {

    public static int getBrandGray() {
        return Color.rgb(41, 41, 41);
    }

    public static boolean containsRewardCookie(String url) {
        // Throws NullPointerException if url is null.
        return url.contains(RewardConfig.getInstance().getValue("rgcookie"));
    }

    private static List<String> getStyleExtensions() {
        // A new list is built on every call, so the predicates never share mutable state.
        final List<String> imageExtensions = new ArrayList<String>();
        imageExtensions.add(".css");
        imageExtensions.add(".js");
        return imageExtensions;
    }

    public static boolean isStyleOrScript(String url) {
        // toLowerCase uses the default locale; for example, "IMG.PNG" becomes "img.png" and
        // matches.
        url = url.toLowerCase();
        List<String> styleExtensions = getStyleExtensions();
        for(String extension : styleExtensions) {
            if(url.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getImageExtensions() {
        final List<String> imageExtensions = new ArrayList<String>();
        imageExtensions.add(".png");
        imageExtensions.add(".jpg");
        imageExtensions.add(".jpeg");
        imageExtensions.add(".gif");
        return imageExtensions;
    }

    public static boolean isImageFile(String url) {
        url = url.toLowerCase();
        List<String> imageExtensions = getImageExtensions();
        for(String extension : imageExtensions) {
            if(url.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
