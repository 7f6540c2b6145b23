/*
 * Robolectric tests that send real HTTP requests from the SDK's coupon client, UI-log client,
 * request task and image task to a LocalServer created fresh for each test. Listener results go
 * into got, and tests poll with idleUntil, which runs the main looper where the results are
 * delivered. Parsing is tested both on live replies and on literal JSON passed straight to
 * parseResponse.
 */
package jp.co.valvilio.reward.rewardsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import jp.co.valvilio.reward.rewardsdk.LocalServer;
import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ItemDetail;
import jp.co.valvilio.reward.rewardsdk.domain.entity.api.base.ItemList;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.coupon.CouponClient;
import jp.co.valvilio.reward.rewardsdk.network.adrequest.coupon.SearchCouponClient;
import jp.co.valvilio.reward.rewardsdk.network.http.HttpMethod;
import jp.co.valvilio.reward.rewardsdk.network.listener.ApiRequestListener;
import jp.co.valvilio.reward.rewardsdk.network.listener.BitmapDownloadListener;
import jp.co.valvilio.reward.rewardsdk.network.model.ApiResponse;
import jp.co.valvilio.reward.rewardsdk.network.model.ImageResult;
import jp.co.valvilio.reward.rewardsdk.network.presentlog.PresentUiLogClient;
import jp.co.valvilio.reward.rewardsdk.network.task.ApiRequestTask;
import jp.co.valvilio.reward.rewardsdk.network.task.ImageDownloadTask;
import jp.co.valvilio.reward.rewardsdk.util.RequestHeaders;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientsTest {
    private static final String HOST = "http://127.0.0.1:18089";
    /**
     * A complete coupon item: a price of 1000 less a discount of 300 gives a count of 700, and
     * end_time becomes the expiry, read in the default time zone.
     */
    private static final String ITEM = "{\"item_id\":\"i1\",\"item_name\":\"Tea\",\"item_price\":1000,"
            + "\"discount_amount\":300,\"item_image_url\":\"http://img.example/tea.png\","
            + "\"start_time\":\"2026-12-01T00:00:00.000\",\"end_time\":\"2026-12-31T23:59:59.000\"}";
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<ItemDetail> parse(CouponClient client, String json) throws Exception {
        return ((ItemList) client.parseResponse(new JSONObject(json))).getItems();
    }

    @Test
    public void couponAnswerBecomesItems() throws Exception {
        // The second item has only a name and a price; its count is 500, so a missing discount
        // counts as zero.
        server.answer("/coupons", 200, "{\"status\":\"ok\",\"items\":[" + ITEM
                + ",{\"item_name\":\"Cup\",\"item_price\":500}]}");
        // The success listener receives the raw JSON, and any failure fails the test.
        CouponClient client = new CouponClient("c1", (tag, json) -> got.add(json), (tag, e) -> fail());
        client.request(HOST + "/coupons", HttpMethod.GET, RequestHeaders.getHostHeaders());
        LocalServer.idleUntil(() -> !got.isEmpty());

        List<ItemDetail> items = ((ItemList) client.parseResponse((JSONObject) got.get(0))).getItems();
        assertEquals(2, items.size());
        ItemDetail tea = items.get(0);
        assertEquals(Arrays.asList("Tea", "http://img.example/tea.png", 700), Arrays.asList(
                tea.getLabel(), tea.getUrl(), tea.getCount()));
        // GregorianCalendar months start at 0, so 11 is December.
        assertEquals(new GregorianCalendar(2026, 11, 31, 23, 59, 59).getTime(), tea.getExpiryDate());
        assertEquals(500, items.get(1).getCount());
        assertEquals("GET", server.requests.get(0).method);
    }

    @Test
    public void couponParsingKeepsWhatWasReadBeforeAWrongPart() throws Exception {
        String bad = "{\"status\":\"ok\",\"items\":[" + ITEM + ",{\"item_name\":\"Cup\",\"end_time\":\"%s\"}]}";
        // A bad end_time format in the second item, or an entry that is not an object, drops that
        // entry while the item read before it is kept.
        assertEquals(1, parse(new SearchCouponClient("s", null, null), String.format(bad, "31/12/2026")).size());
        assertEquals(1, parse(new CouponClient("c", null, null),
                "{\"status\":\"ok\",\"items\":[" + ITEM + ",\"x\"]}").size());
        // No items when status is missing or not "ok", when items is missing, or when items is not
        // an array.
        for (String empty : new String[] {"{}", "{\"status\":\"ng\",\"items\":[" + ITEM + "]}",
                "{\"status\":\"ok\"}", "{\"status\":\"ok\",\"items\":{}}"}) {
            assertEquals(empty, 0, parse(new CouponClient("c", null, null), empty).size());
        }
    }

    private void log(String requestId) {
        // Successes are recorded as "tag=result" and failures as "tag:message", so one list shows
        // both kinds.
        new PresentUiLogClient(requestId, (tag, result) -> got.add(tag + "=" + result),
                (tag, e) -> got.add(tag + ":" + e.getMessage()))
                .requestWithParam(HOST + "/log", HttpMethod.POST, RequestHeaders.getHostHeaders(), "{\"ui\":\"modal\"}");
        // Counting after the call still works, because results reach got only when idleUntil runs
        // the main looper.
        int expected = got.size() + 1;
        LocalServer.idleUntil(() -> got.size() == expected);
    }

    @Test
    public void presentUiLogHandsTheSuccessFlagToItsListener() {
        server.answer("/log", 200, "{\"success\":true}");
        log("p1");
        assertEquals(Collections.singletonList("p1=true"), got);
        // The request goes out as a POST with the parameter string as its body.
        assertEquals("POST {\"ui\":\"modal\"}", server.requests.get(0).method + " " + server.requests.get(0).body);
    }

    @Test
    public void presentUiLogFailures() {
        server.answer("/log", 200, "{\"done\":true}");
        log("p2");
        server.answer("/log", 500, "{}");
        log("p3");
        server.answer("/log", 200, "[]");
        log("p4");
        // A reply without a success flag gives false, a 500 gives "Connection failed", and a JSON
        // array gives "Response is not JSON".
        assertEquals(Arrays.asList("p2=false", "p3:Connection failed", "p4:Response is not JSON"), got);
    }

    @Test
    public void aTaskWithoutHeadersIsSent() throws Exception {
        server.answer("/plain", 200, "{\"ok\":true}");
        new ApiRequestTask(new URL(HOST + "/plain"), HttpMethod.GET, new ApiRequestListener() {
            public void onSuccess(ApiResponse apiResponse) { got.add(apiResponse.getBody()); }
            public void onFailure(int statusCode, String message) { got.add(message); }
        }).execute(new String[0]);
        LocalServer.idleUntil(() -> !got.isEmpty());
        assertEquals(Collections.singletonList("{\"ok\":true}"), got);
    }

    private void download(String url) {
        new ImageDownloadTask(url, "key", new BitmapDownloadListener() {
            public void downloadBitmapImage(ImageResult imageResult) { got.add(imageResult.getBitmap()); }
            public void downloadBitmapImageFailed(String message) {
                // A failure must arrive on the main thread; otherwise a marker is recorded and the
                // assertion fails.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? message : "off the main thread");
            }
        }).execute(new String[0]);
        int expected = got.size() + 1;
        LocalServer.idleUntil(() -> got.size() == expected);
    }

    @Test
    public void imageDownloadGivesTheBitmap() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 PNG is encoded with ImageIO on the JVM and decoded by the SDK into a Bitmap.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        server.answer("/icon.png", 200, png.toByteArray());
        download(HOST + "/icon.png");
        Bitmap bitmap = (Bitmap) got.get(0);
        assertEquals(Arrays.asList(4, 3), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
    }

    @Test
    public void imageDownloadFailures() {
        download(HOST + "/missing.png");
        download("not a url");
        // The 404 gives the connection message, while the malformed URL fails before any request,
        // so the server saw exactly one.
        assertEquals(Arrays.asList("Image download Connection failed", "Image URL is invalid"), got);
        assertTrue(server.requests.size() == 1);
    }
}
