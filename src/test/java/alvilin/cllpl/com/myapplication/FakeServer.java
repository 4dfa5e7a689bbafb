/*
 * Runs a local HTTP server that test code configures and inspects. The query and form body of each
 * request are decoded into one map and recorded as a Call. The Call is keyed by its controller
 * parameter or, when that is absent, by its path. Each request is answered with status 200 and the
 * reply set for that controller, else for that path, else a default. Tests read the calls through
 * last and count, and await lets Robolectric's main looper run until requests sent from other
 * threads have arrived.
 */
package alvilin.cllpl.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test fake of the rider server on the port the app's settings name: canned replies per
 * controller (or path), every request recorded with its query and form fields.
 */
public class FakeServer {
    /**
     * The port is fixed, so only one instance can listen at a time. Each test must stop its
     * server, or the next constructor fails to bind.
     */
    public static final int PORT = 18080;

    public static class Call {
        public final String method, path, controller;
        public final Map<String, String> params = new ConcurrentHashMap<>();

        Call(String method, String path, String controller) {
            this.method = method;
            this.path = path;
            this.controller = controller;
        }
    }

    /**
     * The server's thread appends to this list while tests read it, hence a copy-on-write list.
     */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FakeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = new ConcurrentHashMap<>();
            parse(query, q);
            try (InputStream in = exchange.getRequestBody()) {
                // Body fields are parsed after the query, so a body field replaces a query field
                // with the same name.
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), q);
            }
            String path = exchange.getRequestURI().getPath();
            String controller = q.getOrDefault("controller", path);
            Call call = new Call(exchange.getRequestMethod(), path, controller);
            call.params.putAll(q);
            calls.add(call);
            byte[] body = replies.get(controller);
            if (body == null) body = replies.get(path);
            // An unmatched request gets a JSON body with code 20000, not an error status.
            if (body == null) body = "{\"code\":\"20000\",\"message\":\"no reply set\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The JSON reply for a controller (rider_i ...) or a path (/img/a.png). */
    public FakeServer reply(String key, String json) {
        replies.put(key, json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public FakeServer replyBytes(String path, byte[] body) {
        replies.put(path, body);
        return this;
    }

    /**
     * resultCode is inserted as raw JSON text, so a string value must already carry its own
     * quotes.
     */
    public static String ok(String resultCode) {
        return "{\"code\":\"10000\",\"message\":\"ok\",\"resultCode\":" + resultCode + "}";
    }

    public static String code(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }

    /**
     * Scans from the newest call backwards and returns null when the controller was never called.
     */
    public Call last(String controller) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).controller.equals(controller)) return calls.get(i);
        }
        return null;
    }

    public int count(String controller) {
        int n = 0;
        for (Call call : calls) if (call.controller.equals(controller)) n++;
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (requests and replies run on threads). */
    public static void await(BooleanSupplier condition) {
        // Fails after ten seconds. The final idle runs main-thread callbacks posted after the
        // condition became true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty name is skipped, and only the first '=' splits a
            // pair. For example, "a=1&b&=x&c=d=e" gives a=1 and c=d=e. URLDecoder also turns '+'
            // into a space.
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
