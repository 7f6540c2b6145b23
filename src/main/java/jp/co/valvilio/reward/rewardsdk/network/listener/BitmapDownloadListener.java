/*
 * Receives ImageDownloadTask's outcome: a decoded ImageResult, or a failure message.
 */
package jp.co.valvilio.reward.rewardsdk.network.listener;

import jp.co.valvilio.reward.rewardsdk.network.model.ImageResult;

public interface BitmapDownloadListener {
    void downloadBitmapImage(final ImageResult imageResult);
    void downloadBitmapImageFailed(final String message);
}
