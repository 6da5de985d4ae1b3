/*
 * Runs the com.seldavan.net request queue against a local HttpServer. It checks the order of
 * callbacks, the form body posted, the failures reported and the retry on timeout. Every callback
 * (response listener, NetWorkConnect, the queue's finished listener) goes into one blocking queue,
 * so each test reads them in order with nextEvent. The server records every body and counts calls
 * to /slow. Its path picks the reply: /error answers 500, /bad answers text that is not JSON, and
 * all other paths answer {"ok":1}.
 */
package com.seldavan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.host.AndroidSystem;
import com.seldavan.net.toolbox.JsonObjectRequest;
import com.seldavan.net.toolbox.NetWorkConnect;
import com.seldavan.net.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private HttpServer server;
    /**
     * Written from the server's threads and read by the test, hence a thread-safe list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    private final AtomicInteger slowCalls = new AtomicInteger();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * A new queue for each test, since JUnit makes one instance per test.
     */
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool serves each exchange on its own thread, so a sleeping /slow call does not
        // hold up the retry.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is stored before any delay, so every attempt, retries included, is
            // recorded.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            if (path.equals("/slow")) {
                slowCalls.incrementAndGet();
                try {
                    // 1.5 seconds outlasts both the 200 ms and the 400 ms timeouts of the retry
                    // test, so both attempts time out.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] reply = (path.equals("/bad") ? "not json" : "{\"ok\":1}").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // Reports each request the queue has finished with, whatever its outcome.
        queue.addRequestFinishedListener(request -> events.add("finished " + request.getTag()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private final NetWorkConnect<JSONObject> connect = new NetWorkConnect<JSONObject>() {
        @Override
        public void onReply(String tag, JSONObject reply) {
            events.add("reply " + tag + " " + reply);
        }

        @Override
        public void onErrorResponse(String tag, VolleyError error) {
            events.add("error " + tag);
        }
    };

    private JsonObjectRequest send(String url, String tag, DefaultRetryPolicy retryPolicy) {
        // Each request posts one form field, transdata, whose value holds a space and a non-ASCII
        // character to exercise encoding.
        JsonObjectRequest request = new JsonObjectRequest(url, tag2 -> events.add("response " + tag2), connect,
                Collections.singletonMap("transdata", "{\"price\":\"0.01 元\"}"));
        request.setTag(tag);
        request.setRetryPolicy(retryPolicy);
        queue.add(request);
        return request;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String nextEvent() throws Exception {
        return AndroidSystem.await(events::poll);
    }

    @Test
    public void postedParamsReachTheServerAndTheParsedReplyComesBackWithTheTag() throws Exception {
        send(url("/order"), "1001", new DefaultRetryPolicy(5000, 0, 1f));
        // Expected order: the response listener with the tag, then the parsed JSON reply, then the
        // queue's finished notice.
        assertEquals("response 1001", nextEvent());
        assertEquals("reply 1001 {\"ok\":1}", nextEvent());
        assertEquals("finished 1001", nextEvent());
        // The body is form-encoded as UTF-8: braces, quotes and the colon become percent escapes,
        // the space becomes +, and the last character becomes three escaped bytes.
        assertEquals("transdata=%7B%22price%22%3A%220.01+%E5%85%83%22%7D", bodies.get(0));
    }

    @Test
    public void errorStatusRefusedConnectionAndBadJsonAreErrors() throws Exception {
        send(url("/error"), "t1", new DefaultRetryPolicy(5000, 0, 1f));
        assertEquals("error t1", nextEvent());
        assertEquals("finished t1", nextEvent());

        // Binding a loopback socket and closing it gives a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        send("http://127.0.0.1:" + closed.getLocalPort() + "/order", "t2", new DefaultRetryPolicy(5000, 0, 1f));
        assertEquals("error t2", nextEvent());
        assertEquals("finished t2", nextEvent());

        send(url("/bad"), "t3", new DefaultRetryPolicy(5000, 0, 1f));
        // Only the error is checked here; the finished event for t3 is left in the queue unread.
        assertEquals("error t3", nextEvent());
    }

    @Test
    public void timeoutIsRetriedWithAGrownTimeoutWhileRetriesRemain() throws Exception {
        // Timeout 200 ms, one retry, backoff 1. After the first timeout the count goes to 1 and
        // the timeout to 200 + 200 × 1 = 400. After the second timeout the count is 2 and the
        // timeout 800; a count of 2 is past the one retry allowed, so the error is reported.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(200, 1, 1f);
        send(url("/slow"), "t4", retryPolicy);
        assertEquals("error t4", nextEvent());
        // The server saw two calls: the first attempt and one retry.
        assertEquals(2, slowCalls.get());
        assertEquals(2, retryPolicy.getCurrentRetryCount());
        assertEquals(800, retryPolicy.getCurrentTimeout());
    }
}
