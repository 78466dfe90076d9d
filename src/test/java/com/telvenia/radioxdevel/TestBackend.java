package com.telvenia.radioxdevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The radio's backend for a test: an HTTP server on 127.0.0.1 serving the files of stubs/backend
 * (or bodies a test sets), and the bundled config pointed at it.
 */
public class TestBackend implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public TestBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = bodies.get(path);
            if (body == null) {
                java.io.File file = new java.io.File("stubs/backend" + path);
                body = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves the text at path instead of the backend's file. */
    public void serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The bundled config, pointed at this server; a test may change it before loadConfig. */
    public JSONObject config() throws Exception {
        try (InputStream in = RadioTelveniaApplication.getInstance().getAssets().open("config.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("http://127.0.0.1:8000", url("")));
        }
    }

    public static void load(JSONObject config) throws Exception {
        RadioTelveniaApplication.getInstance().loadConfig(config.toString());
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step, until the condition holds; gives up
     * after 200 steps.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
