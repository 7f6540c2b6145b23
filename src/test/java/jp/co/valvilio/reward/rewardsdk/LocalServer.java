/*
 * Runs an embedded JDK HTTP server on a fixed loopback port. It records every request and replies
 * with a canned answer picked by exact path. Tests register answers with answer(), let the code
 * under test call the server, then read requests directly or through await(). The handler runs on
 * the server's own thread while tests read on theirs, so requests and answers are concurrent
 * collections. Because the port is fixed, construct one server per test and stop() it afterwards;
 * a second server on that port fails to bind.
 */
package jp.co.valvilio.reward.rewardsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The tests' reward and ad API host (127.0.0.1:18089, as the tests' reward.properties say). */
public class LocalServer {
    /**
     * One recorded exchange: query is the raw, still percent-encoded query, or null when the URL
     * has none; body is decoded as UTF-8 and is empty when nothing was sent.
     */
    public static class Request {
        public String method, path, query, body;
    }

    /**
     * The server thread appends while tests iterate, and iteration walks a snapshot, so it never
     * throws ConcurrentModificationException; tests may clear it between phases.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to {Integer status, byte[] body}; a later answer() for the same path replaces
     * the earlier one, so a test can change the reply between requests.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        // The root context matches every path, so unknown paths also reach handle() and get their
        // 404.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Answers requests to path with status and body (unknown paths get 404). */
    public LocalServer answer(String path, int status, byte[] body) {
        answers.put(path, new Object[] {status, body});
        return this;
    }

    public LocalServer answer(String path, int status, String body) {
        return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(request);
        // Only the path picks the answer, so the same path with different queries gets the same
        // reply.
        Object[] answer = answers.getOrDefault(request.path, new Object[] {404, new byte[0]});
        byte[] body = (byte[]) answer[1];
        // A length of -1 declares no body, whereas 0 would mean chunked; writing the empty array
        // afterwards is then harmless.
        exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        // Closing completes the exchange; without it the client keeps waiting for the response.
        exchange.close();
    }

    /** The requests to path, once at least count have arrived (waits at most 5 s). */
    public List<Request> await(String path, int count) {
        // Refilled from scratch on each poll; on timeout it holds whatever matched last, which may
        // be fewer than count, so callers check the size.
        List<Request> found = new ArrayList<>();
        idleUntil(() -> {
            found.clear();
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
            return found.size() >= count;
        });
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (at most 5 s): AsyncTask results arrive there. */
    public static void idleUntil(BooleanSupplier condition) {
        // On timeout the method simply returns, so a test fails later at its own assertion rather
        // than here.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Running every queued main-looper task first lets callbacks posted there update the
            // state the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; later sleeps then throw at once, so the loop keeps
                // polling until the deadline without pausing.
                Thread.currentThread().interrupt();
            }
        }
    }
}
