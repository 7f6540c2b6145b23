/*
 * Turns a Base64-encoded PNG string into a Drawable, decoding it again on every toDrawable call.
 */
package jp.co.valvilio.reward.rewardsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * An image shipped in the code as a Base64-encoded PNG.
 */
public class EncodedImageDrawable {

    private final String base64Png;

    public EncodedImageDrawable(String base64Png) {
        this.base64Png = base64Png;
    }

    public Drawable toDrawable(Context context) {
        // Invalid Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
