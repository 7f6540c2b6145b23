/*
 * Turns WebView load failures into JSON objects, passes each one to WebBridge for processing and
 * returns it as a string. The three builders cover the generic error callback, the resource error
 * callback and the HTTP error callback, and tag each object with a distinct type. The last two
 * share addRequestDetails for the URL, method and cookie. Fields are added only when present and
 * supported by the API level, so consumers must treat every field except type, and errorCode in
 * the generic case, as optional.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.valvilio.reward.rewardsdk.web.WebBridge;

public class WebErrorJson {

    public static String buildErrorJson(int errorCode, String description, String failingUrl) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "onReceivedError");
        jsonObject.put("errorCode", errorCode);
        if(!StringUtils.isNullOrEmpty(description)) {
            jsonObject.put("description", description);
        }

        if(!StringUtils.isNullOrEmpty(failingUrl)) {
            jsonObject.put("failingUrl", failingUrl);
        }
        // process runs before toString, so any change it makes to the object appears in the
        // returned string.
        WebBridge.getInstance().process(jsonObject);
        return jsonObject.toString();
    }

    public static String buildReceivedErrorJson(WebResourceRequest request, WebResourceError errorResponse) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "onReceivedErrorM");

        addRequestDetails(request, jsonObject);

        // getDescription and getErrorCode exist only from API 23 (M), so older devices get just
        // the type and request details.
        if(errorResponse != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(errorResponse.getDescription() != null) {
                jsonObject.put("description", errorResponse.getDescription());
            }
            jsonObject.put("error", errorResponse.getErrorCode());
        }
        WebBridge.getInstance().process(jsonObject);
        return jsonObject.toString();
    }

    public static String buildHttpErrorJson(WebResourceRequest request, WebResourceResponse errorResponse) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "onReceivedHttpError");
        addRequestDetails(request, jsonObject);
        // getStatusCode needs API 21, so on older devices no code field is written.
        if(errorResponse != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            jsonObject.put("code", errorResponse.getStatusCode());
        }
        WebBridge.getInstance().process(jsonObject);
        return jsonObject.toString();
    }

    private static void addRequestDetails(WebResourceRequest request, JSONObject jsonObject) throws JSONException {
        // The WebResourceRequest getters need API 21, so on older devices this method adds
        // nothing.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if(request != null) {
                if(request.getUrl() != null) {
                    jsonObject.put("url", request.getUrl().toString());
                }

                if(request.getMethod() != null) {
                    jsonObject.put("method", request.getMethod());
                }

                if(request.getRequestHeaders() != null) {
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    if(requestHeaders.containsKey("Cookie")) {
                        // Only the Cookie header is copied, under the key cookiestr; all other
                        // headers are dropped.
                        jsonObject.put("cookiestr", requestHeaders.get("Cookie"));
                    }
                }
            }
        }
    }
}
