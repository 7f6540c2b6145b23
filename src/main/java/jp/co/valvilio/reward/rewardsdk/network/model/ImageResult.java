/*
 * Holds the Bitmap decoded by ImageDownloadTask; setKey accepts an image key but stores nothing.
 */
package jp.co.valvilio.reward.rewardsdk.network.model;

import android.graphics.Bitmap;

public class ImageResult {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setKey(String imageKey) {
    }
}
