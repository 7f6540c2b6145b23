package com.elvovia.ad.internal.http.auxcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.SdkConfig;
import com.elvovia.ad.internal.DetailedErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdHandle;
import com.elvovia.ad.internal.http.WeakAdHolder;
import com.elvovia.ad.internal.http.connection.HttpConnectionFactory;
import com.elvovia.ad.internal.storage.AdStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests for AuxiliaryDownloadManager, using a JDK HttpServer on the loopback address.
 * Each asset registers a handler that records "path Range-header" in served and answers through an
 * Answer. Ads and contexts are kept in held because the manager refers to them only weakly. Work
 * is posted to the manager's handler thread. onManager runs code there and waits, so it also works
 * as a barrier after earlier posts. awaitIdle polls until the expected number of failures is seen,
 * the task map is empty and the given assets are cached.
 */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryDownloadManagerTest {
    private interface Answer {
        /**
         * May throw InterruptedException so an answer can wait on a latch; asset wraps it in an
         * IOException.
         */
        void answer(HttpExchange exchange, byte[] body) throws IOException, InterruptedException;
    }

    /**
     * Synchronised because server threads append to it while the test thread reads.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, DetailedErrorCode> failures = new ConcurrentHashMap<>();
    private final List<Object> held = new ArrayList<>(); // the manager holds ads and contexts weakly
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private AdStorage storage;
    private AuxiliaryDownloadManager manager;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; asset reads it back to build URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool, so one stalled answer does not hold up requests for other paths.
        server.setExecutor(executor);
        server.start();
        storage = new AdStorage(RuntimeEnvironment.getApplication());
        manager = new AuxiliaryDownloadManager(new SdkConfig(), storage, new HttpConnectionFactory());
        // Sees each failure on its way to the manager's thread.
        manager.handler = new Handler(manager.handlerThread.getLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.getCallback() instanceof DownloadFailTask) {
                    DownloadFailTask fail = (DownloadFailTask) msg.getCallback();
                    failures.put(fail.task.resource.url, fail.error.detailedErrorCode);
                }
                // The message is still delivered, so the manager handles the failure as usual.
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow interrupts any answer still waiting on a latch.
        executor.shutdownNow();
    }

    private static byte[] body(String path) {
        // Padded to 20 characters, so every body here is exactly 20 bytes. This matches the "/20"
        // totals in the Content-Range answers.
        return String.format("%-20s", "bytes of " + path).getBytes();
    }

    private AdResource asset(String path, Answer answer) {
        server.createContext(path, exchange -> {
            // The Range header is null when the request has none, which gives entries such as "/a
            // null".
            served.add(path + " " + exchange.getRequestHeaders().getFirst("Range"));
            try {
                answer.answer(exchange, body(path));
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                // Closing in finally ends the exchange even when an answer throws.
                exchange.close();
            }
        });
        return new AdResource("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private AdResource whole(String path) {
        return asset(path, (exchange, body) -> send(exchange, 200, null, body));
    }

    private static void send(HttpExchange exchange, int status, String contentRange, byte[] body)
            throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        // A length of -1 means no body. Passing 0 would instead announce a chunked body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private Ad ad(CreativeType type, AdResource movie, AdResource... assets) {
        // The movie is passed separately from the asset list, so an ad can have a movie that is
        // also listed as an asset.
        Ad ad = new Ad("ad", 1, type, null, Arrays.asList(assets), movie, null, null, null);
        held.add(ad);
        return ad;
    }

    private AdContext context(Ad ad) {
        AdContext context = new AdContext(new AdHandle(ad), null, null, null, null, null, null, null, false);
        held.add(context);
        return context;
    }

    private <T> T onManager(Callable<T> callable) throws Exception {
        FutureTask<T> future = new FutureTask<>(callable);
        manager.handler.post(future);
        // The 10-second limit turns a stuck manager thread into a failure instead of a hang.
        return future.get(10, TimeUnit.SECONDS);
    }

    private void awaitIdle(int failureCount, AdResource... cached) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // onManager reads tasks on the manager's own thread, and is called again on each pass.
        while (failures.size() < failureCount || !onManager(() -> manager.tasks.isEmpty())
                || !Arrays.stream(cached).allMatch(a -> storage.getCacheEntry(a).isCached())) {
            assertTrue("downloads did not end", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void assertCachedBytes(AdResource asset, String path) throws IOException {
        assertArrayEquals(body(path), Files.readAllBytes(storage.getCacheEntry(asset).file.toPath()));
    }

    @Test
    public void postedAdsAndLoadedContextsGetEveryAssetCached() throws Exception {
        AdResource a = whole("/a");
        AdResource b = whole("/b");
        AdResource c = whole("/c");

        // Covers both entry points: ads added in bulk and a context being loaded.
        manager.handler.post(new AddAdsTask(manager, Collections.singletonList(ad(CreativeType.NOT_MOVIE, null, a, b))));
        manager.handler.post(new ContextLoadTask(manager, context(ad(CreativeType.NOT_MOVIE, null, c))));

        awaitIdle(0, a, b, c);
        assertCachedBytes(a, "/a");
        assertCachedBytes(b, "/b");
        assertCachedBytes(c, "/c");
    }

    @Test
    public void movieAndCachedAssetsAreSkippedAndAnAssetIsDownloadedOnceForAllItsAds() throws Exception {
        AdResource movie = whole("/movie");
        AdResource shared = whole("/shared");
        AdResource image = whole("/image");

        // The movie ad lists its movie as an asset too; the expected result is that the movie is
        // never fetched and the shared asset is fetched once.
        manager.handler.post(new AddAdsTask(manager, Arrays.asList(
                ad(CreativeType.MOVIE, movie, movie, shared), ad(CreativeType.NOT_MOVIE, null, shared, image))));
        awaitIdle(0, shared, image);
        assertFalse(storage.getCacheEntry(movie).isCached());
        // Exactly two requests: one for shared and one for image, and none for the movie.
        assertEquals(2, served.size());
        assertTrue(served.containsAll(Arrays.asList("/shared null", "/image null")));

        manager.handler.post(new AddAdsTask(manager, Collections.singletonList(ad(CreativeType.NOT_MOVIE, null, image))));
        // image is already cached, so no task is created. Because the handler runs posts in order,
        // this onManager call runs after the AddAdsTask, and served still holds two entries.
        assertTrue(onManager(() -> manager.tasks.isEmpty()));
        assertEquals(2, served.size());
    }

    @Test
    public void playingRequestCancelsTheOthersAndPlayingGoesBeforeLoadedBeforeDefault() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AdResource d = asset("/default", (exchange, body) -> {
            // served.add runs before the answer, so only the first /default request sees one entry
            // and stalls; the retry is answered in full.
            if (served.size() > 1) {
                send(exchange, 200, null, body);
                return;
            }
            // The first answer stops halfway until the playing request has come.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // Half the body is written and flushed, so the download is in progress when the
            // playing request arrives.
            out.write(body, 0, 10);
            out.flush();
            release.await(10, TimeUnit.SECONDS);
            out.write(body, 10, 10);
        });
        AdResource l = whole("/loaded");
        AdResource p = whole("/playing");

        manager.handler.post(new AddAdsTask(manager, Collections.singletonList(ad(CreativeType.NOT_MOVIE, null, d))));
        long end = System.currentTimeMillis() + 10_000;
        // Waits until the /default request has reached the server, so it is in progress when the
        // other two requests are queued.
        while (served.isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        manager.handler.post(new ContextLoadTask(manager, context(ad(CreativeType.NOT_MOVIE, null, l))));
        AdContext playing = context(ad(CreativeType.NOT_MOVIE, null, p));
        // The playing request is put straight into playingQueue and drained on the manager thread.
        manager.handler.post(() -> {
            manager.playingQueue.requests.addLast(
                    AuxiliaryDownloadManager.createRequest(manager, WeakAdHolder.forContext(playing)));
            AuxiliaryDownloadManager.drainQueues(manager);
        });
        // Acts as a barrier: the playing request is queued and drained before the stalled answer
        // is released.
        onManager(() -> null);
        release.countDown();

        awaitIdle(0, d, l, p);
        // /default is cut off, then playing goes first, then loaded, then /default again. The
        // second /default request has no Range header, so it starts over.
        assertEquals(Arrays.asList("/default null", "/playing null", "/loaded null", "/default null"), served);
        // The final file holds the full body, not the half written before the cut-off.
        assertCachedBytes(d, "/default");
    }

    @Test
    public void rangeAnswersResumeOrFailWithTheirCodeAndTheRestGoesOn() throws Exception {
        // 8 bytes are stored locally; the server sends bytes 8 to 19, which together make the full
        // 20.
        AdResource resumed = asset("/resumed", (exchange, body) ->
                send(exchange, 206, "bytes 8-19/20", Arrays.copyOfRange(body, 8, 20)));
        // The server starts at byte 12 while only 8 bytes are held, leaving a gap.
        AdResource gap = asset("/gap", (exchange, body) ->
                send(exchange, 206, "bytes 12-19/20", Arrays.copyOfRange(body, 12, 20)));
        // 416 with a total of 20. whole already holds all 20 bytes and counts as complete.
        // mismatch holds only 8, so it fails.
        AdResource whole = asset("/whole", (exchange, body) -> send(exchange, 416, "bytes */20", new byte[0]));
        AdResource mismatch = asset("/mismatch", (exchange, body) -> send(exchange, 416, "bytes */20", new byte[0]));
        AdResource missing = asset("/missing", (exchange, body) -> send(exchange, 404, null, new byte[0]));
        store(resumed, Arrays.copyOf(body("/resumed"), 8));
        store(gap, Arrays.copyOf(body("/gap"), 8));
        store(whole, body("/whole"));
        store(mismatch, Arrays.copyOf(body("/mismatch"), 8));

        manager.handler.post(new AddAdsTask(manager, Collections.singletonList(
                ad(CreativeType.NOT_MOVIE, null, resumed, gap, whole, mismatch, missing))));

        // Three failures are expected: gap, mismatch and missing.
        awaitIdle(3, resumed, whole);
        // The Range request starts at the 8 bytes already stored.
        assertTrue(served.contains("/resumed bytes=8-"));
        assertCachedBytes(resumed, "/resumed");
        assertCachedBytes(whole, "/whole");
        assertEquals(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_DISCONTINUOUS_RESPONSE_DATA, failures.get(gap.url));
        assertEquals(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_RANGE_RESPONSE_ERROR_MISMATCH_DOWNLOADED_FILE_SIZE,
                failures.get(mismatch.url));
        assertEquals(DetailedErrorCode.AUXILIARY_RESOURCE_CACHE_HTTP_STATUS_CODE_ERROR, failures.get(missing.url));
        // Failed assets are not marked as cached.
        assertFalse(storage.getCacheEntry(gap).isCached() || storage.getCacheEntry(missing).isCached());
    }

    private void store(AdResource asset, byte[] part) throws IOException {
        // Writes into partFile, so the manager finds a download in progress rather than a finished
        // one.
        Files.write(storage.getCacheEntry(asset).partFile.toPath(), part);
    }
}
