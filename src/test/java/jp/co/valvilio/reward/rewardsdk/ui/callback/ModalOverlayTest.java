/*
 * Robolectric tests for the mission-achievement overlay. Before each test a LocalServer starts and
 * serves image bytes at /icon.png. show() points the mission's icon URL at the configured host and
 * API port, attaches a ModalOverlay, waits for background work on AsyncTask's serial executor, and
 * then idles the main looper. Listener callbacks go into calls so taps can be checked in order.
 * The failure test asks for a path that is not registered with the server, then checks that the
 * icon stays empty and that a message was logged.
 */
package jp.co.valvilio.reward.rewardsdk.ui.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.valvilio.reward.rewardsdk.ui.Views.find;
import static jp.co.valvilio.reward.rewardsdk.ui.Views.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.reward.rewardsdk.LocalServer;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.config.RewardConfig;

@RunWith(RobolectricTestRunner.class)
public class ModalOverlayTest {

    /**
     * Image bytes served as the mission icon. The tests only check whether a drawable results.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private LocalServer server;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server, and stopServer shuts it down after the test.
        server = new LocalServer().answer("/icon.png", 200, PNG);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * iconPath is appended to host and port, so a test chooses between the registered path and an
     * unregistered one.
     */
    private ModalOverlay show(String iconPath) throws Exception {
        MissionAchievementData mission = new MissionAchievementData();
        mission.setName("Daily login");
        mission.setPoint(10);
        RewardConfig config = RewardConfig.getInstance();
        // The URL is the rewardhost value, a colon, the rewardapiport value and the path, for
        // example host:port/icon.png.
        mission.setIconurl(config.getValue("rewardhost") + ":" + config.getValue("rewardapiport") + iconPath);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModalOverlay overlay = new ModalOverlay(activity, mission, new AchievementListener() {
            @Override public void onMissionAchieved(MissionAchievementData data) { calls.add("achieved " + data.getName()); }
            @Override public void onClose() { calls.add("close"); }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay);
        // The serial executor runs tasks one at a time in submission order. This countdown
        // therefore runs only after every task queued before it, including any download the
        // overlay started, has finished.
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        // Fails the test if the queue has not drained within 10 seconds.
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        // Then runs whatever the finished background tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return overlay;
    }

    @Test
    public void showsMissionAndReportsTaps() throws Exception {
        ModalOverlay overlay = show("/icon.png");
        RewardConfig config = RewardConfig.getInstance();
        text(overlay, config.getValue("rewarduimodaltitle"));
        // The point text is the mission's point value, 10, directly followed by the configured
        // point suffix.
        text(overlay, "10" + config.getValue("rewarduimodalpoint"));
        assertNotNull(find(overlay, ImageView.class).get(0).getDrawable()); // icon before close button

        ((View) text(overlay, "Daily login").getParent()).performClick();
        ((View) text(overlay, config.getValue("rewarduiacquire")).getParent()).performClick();
        find(overlay, ImageButton.class).get(0).performClick();
        // Tapping the name's parent and the acquire label's parent each report the mission as
        // achieved, and the close button reports close. That gives three entries in this order.
        assertEquals(List.of("achieved Daily login", "achieved Daily login", "close"), calls);
    }

    @Test
    public void iconDownloadFailureLeavesIconEmpty() throws Exception {
        ModalOverlay overlay = show("/missing.png");
        // When the download fails, the first ImageView, which is the icon, gets no drawable.
        assertNull(find(overlay, ImageView.class).get(0).getDrawable());
        // The failure must be the first message logged under the ModalOverlay tag.
        assertEquals("Image download failed", ShadowLog.getLogsForTag("ModalOverlay").get(0).msg);
    }
}
