/*
 * Downloads one image URL on an AsyncTask background thread and hands the decoded Bitmap to a
 * BitmapDownloadListener. doInBackground opens the connection through HttpClientHelper and returns
 * the whole body as a byte array only on a 200 response, otherwise null. onPostExecute decodes
 * those bytes with BitmapFactory on the main thread and calls one of the listener's two methods. A
 * URL string that fails to parse is reported from the constructor, and the task is cancelled at
 * once.
 */
package jp.co.valvilio.reward.rewardsdk.network.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.valvilio.reward.rewardsdk.network.model.ImageResult;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpClientHelper;
import jp.co.valvilio.reward.rewardsdk.network.listener.BitmapDownloadListener;

public class ImageDownloadTask extends AsyncTask<String, String, byte[]> {
    private String imageKey;
    private BitmapDownloadListener listener;
    private URL url;

    public ImageDownloadTask(String urlString, String imageKey,
                             BitmapDownloadListener listener) {
        // On MalformedURLException the listener and key stay unset, the failure is reported on the
        // calling thread, and cancel(true) makes AsyncTask call onCancelled instead of
        // onPostExecute.
        try {
            this.url = new URL(urlString);
            this.listener = listener;
            this.imageKey = imageKey;
        } catch (MalformedURLException e) {
            Log.d("RakutenRewardSDK", "Image URL is invalid");
            if (listener != null) {
                listener.downloadBitmapImageFailed("Image URL is invalid");
            }
            cancel(true);
        }
    }

    private String getContentType() {
        String urlString = url.toString();
        String extStr = urlString.substring(urlString.lastIndexOf("."));
        String type;
        if (".jpeg".equals(extStr) || ".jpg".equals(extStr)) {
            type = "image/jpeg";
        } else if (".png".equals(extStr)) {
            type = "image/png";
        } else if (".gif".equals(extStr)) {
            type = "image/gif";
        } else if (".bmp".equals(extStr)) {
            type = "image/bmp";
        } else {
            type = null;
        }
        return type;
    }

    @Override
    protected void onPostExecute(byte[] imageBytes) {
        super.onPostExecute(imageBytes);
        Bitmap bitmap = null;
        // Null or empty bytes skip decoding; decodeByteArray returns null for bytes it cannot
        // decode, and either case leads to the failure callback.
        if (imageBytes != null && imageBytes.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        if (listener != null && bitmap != null) {
            ImageResult imageResult = new ImageResult();
            // setKey stores nothing, so the key does not reach the listener.
            imageResult.setKey(imageKey);
            imageResult.setBitmap(bitmap);
            listener.downloadBitmapImage(imageResult);
        } else if (listener != null) {
            // no image: an error status, a failed connection or bytes that are no image
            listener.downloadBitmapImageFailed("Image download Connection failed");
        }
    }

    @Override
    protected byte[] doInBackground(String... params) {
        byte[] response = null;
        HttpURLConnection urlConnection = null;
        InputStream errorStream = null;
        InputStream imageStream = null;

        try {
            urlConnection = HttpClientHelper.openConnection(url);
            if (urlConnection == null) {
                return null;
            }
            // Same 8000 ms timeouts and "Connection: close" as ApiRequestTask. Everything must be
            // set before connect.
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setRequestProperty("Connection",
                    "close");
            // The type is guessed from the URL's extension; the header is left out when the
            // extension is unknown.
            String contentType = getContentType();
            if (contentType != null) {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            Log.d("RakutenRewardSDK", "API response code: " + responseCode);

            // Any non-200 status leaves response null, so onPostExecute reports failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                imageStream = urlConnection.getInputStream();
                byte[] holder = new byte[8096];

                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    int bytesRead;
                    while ((bytesRead = imageStream.read(holder)) > 0) {
                        baos.write(holder, 0, bytesRead);
                    }
                    response = baos.toByteArray();
                }
            } else {
                // The error body, if any, is read to its end and discarded; nothing from it
                // reaches the listener.
                errorStream = urlConnection.getErrorStream();
                if (errorStream != null) {
                   byte[] holder = new byte[8096];
                   while (errorStream.read(holder) > 0) {
                       // do-nothing
                   }
                }
            }
        } catch (IOException e) {
            // response is only assigned after a full read, so an exception partway leaves it null
            // and the listener gets the failure callback.
            Log.d("RakutenRewardSDK", "Connection failed");
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    Log.d("RakutenRewardSDK", "Image download InputStream close failed");
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    Log.d("RakutenRewardSDK", "Image download InputStream close failed");
                }
            }
            // Runs after both streams are closed, whichever branch or exception ended the try
            // block.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

}
