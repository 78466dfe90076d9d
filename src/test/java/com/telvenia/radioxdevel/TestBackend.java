/*
 * Each test builds a TestBackend in try-with-resources. The constructor starts a server on a free
 * port, and config() points the bundled config at it. start() and launch() load that config and
 * launch MainActivity, and close() stops the server. A request is answered first from the bodies
 * set by serve, then from the files under stubs/backend, and every request path is counted for
 * hits. idleUntil and await drive the Robolectric main looper while real threads deliver the HTTP
 * responses.
 */
package com.telvenia.radioxdevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.telvenia.radioterapia.R;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
    /**
     * Both maps are keyed by the URI path without its query. They are concurrent because the
     * server's thread and the test thread both use them.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public TestBackend() throws IOException {
        // Port 0 lets the system pick a free port, so url must read the real one; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is counted before the lookup, so requests answered with 404 count too.
            hits.merge(path, 1, Integer::sum);
            byte[] body = bodies.get(path);
            if (body == null) {
                // A request for /feed.json reads stubs/backend/feed.json, relative to the working
                // directory. A missing file or a directory gives 404.
                java.io.File file = new java.io.File("stubs/backend" + path);
                body = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
            }
            // A length of -1 tells HttpServer there is no body, as a 404 here has none.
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
            // Each call reads the asset anew, so a test's changes never carry over to the next
            // call. Every occurrence of the bundled address on port 8000 is replaced by this
            // server's base, so a URL keeps its path and gets the new port.
            return new JSONObject(text.replace("http://127.0.0.1:8000", url("")));
        }
    }

    public static void load(JSONObject config) throws Exception {
        // This must run before MainActivity is built, as launch does, for the activity to start
        // with this config.
        RadioTelveniaApplication.getInstance().loadConfig(config.toString());
    }

    /** Loads the config and starts the app as its launcher icon does. */
    public static ActivityController<MainActivity> launch(JSONObject config) throws Exception {
        load(config);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    public static MainActivity start(JSONObject config) throws Exception {
        return launch(config).get();
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step, until the condition holds; gives up
     * after 200 steps.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 steps gives 20 s of looper clock and at least 10 s of wall time. The
        // condition is checked after each idle, and the real sleep gives the HTTP and download
        // threads time to post their results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper until the condition holds, and fails the test when it does not. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        Assert.assertTrue(idleUntil(condition));
    }

    /** The text a TextView shows, without the white space around it. */
    public static String text(View view) {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) view).getText().toString().trim();
    }

    /** The screen shown inside the menu page. */
    public static Fragment menuScreen(MainActivity activity) {
        // Gives null when no screen sits in menu_wrapper_anchor.
        return activity.getPageFragment(MainActivity.MENU_PAGE).getChildFragmentManager().findFragmentById(R.id.menu_wrapper_anchor);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
