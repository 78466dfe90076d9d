/*
 * Tests of the live player, from the play button through PlayService and its notification. An
 * HttpServer on an ephemeral port streams zero bytes without end on any path and counts requests
 * per path; launch writes its URLs into the first two configured streams. Player state is held in
 * statics (MyBass.instance and its callback, MyBass.endSyncEnabled,
 * RadioTelveniaApplication.currentPodcast), so setup clears the podcast and teardown stops the
 * player to keep tests apart. Robolectric does not run started services by itself: runPlayService
 * takes the intent MyBass asked for and runs PlayService. The notification posted under id 607 is
 * inspected, and its actions are fired by running NotificationIntentService with their saved
 * intents.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.TestBackend;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live player as the user meets it: play and stop on the player page, the notification posted
 * by PlayService, the song on air and its actions, also once the app is left, a stream that can't
 * be opened, and a dropped stream reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The server's handlers run on executor threads while the test reads on the main thread, so
     * the map is concurrent and merge increments the count atomically.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /**
     * A cached pool gives each endless streaming exchange its own thread. With a fixed small pool,
     * a second stream request could wait behind the first one forever.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private TestBackend backend;
    private HttpServer radio;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The radio: /live and /classic send audio bytes until the player leaves. */
    @Before
    public void startRadio() throws Exception {
        // Clears a podcast another test may have left selected, so play starts the configured
        // stream.
        RadioTelveniaApplication.currentPodcast = null;
        backend = new TestBackend();
        // Port 0 asks the system for a free port, read back in radioUrl. Backlog 0 takes the
        // system default.
        radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        radio.setExecutor(serverThreads);
        radio.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A request is counted as soon as it arrives, so counts reflect connections opened,
            // not bytes sent.
            requests.merge(path, 1, Integer::sum);
            // A response length of 0 makes HttpServer send a chunked body of unbounded length, so
            // the player keeps reading like a live stream.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The loop ends only by an exception: a write fails once the client disconnects,
                // or the sleep is interrupted by shutdownNow in teardown. Either way the catch
                // closes the exchange.
                while (true) {
                    // 256 bytes every 20 ms gives about 50 × 256 = 12,800 bytes a second.
                    out.write(new byte[256]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                exchange.close();
            }
        });
        radio.start();
    }

    @After
    public void stopRadio() throws Exception {
        // activity stays null when a test failed before launch, and then there is no player to
        // stop.
        if (activity != null) {
            player().stopPlayer();
            // Idling the main looper lets the stop's posted work finish before the server goes
            // away.
            shadowOf(Looper.getMainLooper()).idle();
        }
        radio.stop(0);
        // shutdownNow interrupts the handler threads sleeping in their write loops, which ends
        // them.
        serverThreads.shutdownNow();
        backend.close();
    }

    private String radioUrl(String path) {
        return "http://127.0.0.1:" + radio.getAddress().getPort() + path;
    }

    /**
     * The first configured stream takes the given URL and the second always points at /classic.
     * autoReconnect is set in the config before launch.
     */
    private void launch(String firstStreamUrl, boolean autoReconnect) throws Exception {
        JSONObject config = backend.config().put("autoReconnect", autoReconnect);
        JSONArray streams = config.getJSONArray("streams");
        streams.getJSONObject(0).put("url", firstStreamUrl);
        streams.getJSONObject(1).put("url", radioUrl("/classic"));
        // TestBackend.launch returns the controller, so tests can later pause, stop and destroy
        // the activity.
        controller = TestBackend.launch(config);
        activity = controller.get();
        // what another test left playing stops, so the start goes through PlayService again
        player().stopPlayer();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerFragment player() {
        // Relies on the player page's PlayerFragment having registered itself as MyBass's
        // callback. Anything else registered there makes this cast fail.
        return (PlayerFragment) MyBass.instance.callback;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the PlayService MyBass asked Android to start, as Android would. */
    private MyBass.PlayService runPlayService() throws Exception {
        // getNextStartedService removes the intent it returns, so each call waits for a new start
        // request instead of reusing an old one.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(application).peekNextStartedService() != null));
        Intent intent = shadowOf(application).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start.
        return Robolectric.buildService(MyBass.PlayService.class, intent).create().startCommand(0, 1).get();
    }

    private boolean playing() {
        // Only BASS_ACTIVE_PLAYING counts. A stalled, paused or stopped channel reads as not
        // playing.
        return BASS.BASS_ChannelIsActive(PlayerFragment.getChannel()) == BASS.BASS_ACTIVE_PLAYING;
    }

    private static Notification.Action action(Notification notification, String name) {
        for (Notification.Action action : notification.actions) {
            // Actions are told apart by their saved intent's action, the package prefix followed
            // by "play", "favorite" or "next".
            if (shadowOf(action.actionIntent).getSavedIntent().getAction().equals("com.telvenia.radioterapia." + name)) {
                return action;
            }
        }
        // Throwing AssertionError makes a missing action fail with its name rather than a
        // NullPointerException later.
        throw new AssertionError("no action " + name);
    }

    private void send(Notification.Action action) {
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        // Each send builds a fresh NotificationIntentService and delivers the action's intent, as
        // tapping the PendingIntent would.
        ServiceController<NotificationIntentService> service = Robolectric.buildService(NotificationIntentService.class, intent);
        service.create().startCommand(0, 1);
    }

    @Test
    public void playsTheStationFromThePlayerPageWithItsNotificationAndStops() throws Exception {
        backend.serve("/songs.json", "{\"songs\": []}");
        launch(radioUrl("/live"), true);
        assertEquals("Radio Uno", text(R.id.player_title));

        activity.findViewById(R.id.player_play_button).performClick();
        MyBass.PlayService service = runPlayService();
        // Playing alone is not enough: the button must also have switched its label to "Stop".
        assertTrue(TestBackend.idleUntil(() -> playing() && text(R.id.player_play_button).equals("Stop")));
        // The stream was opened exactly once.
        assertEquals(1, (int) requests.get("/live"));
        // the notification is rebuilt once playing is seen; no song on air, so it shows the station
        ShadowNotificationManager notifications = shadowOf(application.getSystemService(NotificationManager.class));
        // The play action's title turns to "STOP" only once the rebuilt notification has been
        // posted.
        assertTrue(TestBackend.idleUntil(() -> "STOP".equals(action(notifications.getNotification(607), "play").title.toString())));
        assertEquals("Radio Uno", notifications.getNotification(607).extras.getString(Notification.EXTRA_TITLE));
        // the first station's logo is turned in, as a chosen station's is
        assertTrue(TestBackend.idleUntil(() -> activity.findViewById(R.id.player_logo).getTag() instanceof Bitmap));

        activity.findViewById(R.id.player_play_button).performClick();
        assertTrue(TestBackend.idleUntil(() -> text(R.id.player_play_button).equals("Play")));
        assertFalse(playing());
        // After a user stop, endSyncEnabled is false, so the stream's end does not start a
        // reconnect.
        assertFalse(MyBass.endSyncEnabled);
        // Stopping playback also takes PlayService out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theNotificationShowsTheSongOnAirMarksItAndStopsOnceTheAppIsLeft() throws Exception {
        // The first entry of "songs" is the song on air. The notification shows its title and
        // artist instead of the station.
        backend.serve("/songs.json", "{\"songs\": [{\"title\": \"Now\", \"artist\": \"Ada\"}, {\"title\": \"Before\", \"artist\": \"Bea\"}]}");
        launch(radioUrl("/live"), true);
        activity.findViewById(R.id.player_play_button).performClick();
        runPlayService();
        ShadowNotificationManager notifications = shadowOf(application.getSystemService(NotificationManager.class));
        assertTrue(TestBackend.idleUntil(() -> "Now".equals(notifications.getNotification(607).extras.getString(Notification.EXTRA_TITLE))));
        assertEquals("Ada", notifications.getNotification(607).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ADD", action(notifications.getNotification(607), "favorite").title.toString());
        send(action(notifications.getNotification(607), "favorite"));
        // The notification is read again because the favorite action posts a new one under the
        // same id, with its label turned from "ADD" to "REMOVE".
        Notification notification = notifications.getNotification(607);
        assertEquals("REMOVE", action(notification, "favorite").title.toString());

        activity.onBackPressed();
        // The activity is fully destroyed, so the play action sent next must stop playback without
        // any PlayerFragment view.
        controller.pause().stop().destroy();
        // Uses the notification captured before leaving, whose play action acts as a stop while
        // playing.
        send(action(notification, "play"));
        assertFalse(playing());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheError() throws Exception {
        int closedPort;
        // The socket takes a free port and is closed at once, so connecting to that port is then
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // autoReconnect is off, so the failed open is reported rather than retried.
        launch("http://127.0.0.1:" + closedPort + "/live", false);

        activity.findViewById(R.id.player_play_button).performClick();
        runPlayService();
        View error = activity.findViewById(R.id.player_error);
        assertTrue(TestBackend.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        // The error text is the cannot-play message and the offline message joined by a blank
        // line.
        assertEquals(application.getString(R.string.cant_play_error_msg) + "\n\n" + application.getString(R.string.radio_offline_msg),
                text(R.id.player_error));
        assertEquals("Play", text(R.id.player_play_button));
        // After the failure, the loading indicator must be hidden and the button back to "Play".
        assertEquals(View.GONE, activity.findViewById(R.id.player_loading).getVisibility());
    }

    @Test
    public void aStreamWhoseConnectionDropsIsOpenedAgain() throws Exception {
        // The backend's /stream.wav is a finite file, so the stream reaches its end and exercises
        // reconnecting.
        launch(backend.url("/stream.wav"), false);

        activity.findViewById(R.id.player_play_button).performClick();
        runPlayService();
        // a call takes the audio focus and the user plays on, twice: the stream is opened once
        AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < 2; i++) {
            assertTrue(TestBackend.idleUntil(this::playing));
            // AUDIOFOCUS_LOSS is delivered through the listener of the last focus request, as a
            // call taking the audio would. The click that follows resumes playback.
            shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            activity.findViewById(R.id.player_play_button).performClick();
        }
        // the backend's WAV lasts 3 s; MyBass reconnects 500 ms after its end, once
        assertTrue(TestBackend.idleUntil(() -> backend.hits("/stream.wav") >= 2));
        // One more second of main-looper time, past the 500 ms delay, gives any extra reconnect a
        // chance to show up before the exact count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, backend.hits("/stream.wav"));
    }

    @Test
    public void theNotificationPlaysTheNextStreamAndStopsAndStartsIt() throws Exception {
        // no song on air: the notification shows the stream
        backend.serve("/songs.json", "{\"songs\": []}");
        launch(radioUrl("/live"), true);
        activity.findViewById(R.id.player_play_button).performClick();
        MyBass.PlayService service = runPlayService();
        assertTrue(TestBackend.idleUntil(this::playing));

        // The next action is taken from the notification PlayService last put in the foreground.
        send(action(shadowOf(service).getLastForegroundNotification(), "next"));
        // Switching streams goes through a new PlayService start, which must be run again.
        service = runPlayService();
        assertTrue(TestBackend.idleUntil(() -> playing() && requests.containsKey("/classic")));
        assertEquals("Radio Uno Classic", text(R.id.player_title));
        // MyBass's current item must be the second configured stream itself.
        assertEquals(RadioTelveniaApplication.getConfig().getStreams().get(1), MyBass.instance.getCurrentItem());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Radio Uno Classic", notification.extras.getString(Notification.EXTRA_TITLE));

        // While playing, the play action stops playback.
        send(action(notification, "play"));
        assertTrue(TestBackend.idleUntil(() -> text(R.id.player_play_button).equals("Play")));
        assertFalse(playing());

        // Sent again, the play action starts a new PlayService. The count of 2 on /classic shows
        // the stop closed the connection and the restart opened a new one.
        send(action(notification, "play"));
        runPlayService();
        assertTrue(TestBackend.idleUntil(this::playing));
        assertEquals(2, (int) requests.get("/classic"));
    }

    @Test
    public void theChannelsDialogPlaysTheChosenStationAndTurnsItsLogoIn() throws Exception {
        launch(radioUrl("/live"), true);

        // The channels dialog lists the configured streams. Item 1 is the second stream, /classic.
        activity.findViewById(R.id.player_channels_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        runPlayService();
        assertTrue(TestBackend.idleUntil(() -> playing() && requests.containsKey("/classic")));
        assertEquals("Radio Uno Classic", text(R.id.player_title));
        View logo = activity.findViewById(R.id.player_logo);
        // The logo's tag holding a Bitmap shows the chosen station's logo was loaded.
        assertTrue(TestBackend.idleUntil(() -> logo.getTag() instanceof Bitmap));
    }
}
