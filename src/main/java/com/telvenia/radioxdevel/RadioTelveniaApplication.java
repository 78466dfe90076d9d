/*
 * Runs once per process before any activity. It reads assets/config.json into a static AppConfig,
 * creates the shared Volley queue and one launcher-icon bitmap, then starts Salesforce push. The
 * rest of the app reads these statics, so getConfig, requestJson and getAppContext need onCreate
 * to have run, and loadConfig can later swap the config for every reader. The section getters wrap
 * the current config and give null for an absent section. The bitmap getters all return the same
 * launcher icon.
 */
package com.telvenia.radioxdevel;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telvenia.radioterapia.R;

import app.integration.SalesforceInitializer;

import models.AppConfig;
import models.AppSettings;
import models.PodcastCategory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * Loads the bundled config (assets/config.json), starts Volley and Salesforce push, and serves
 * the config's sections and the shared playback state to the rest of the app.
 */
public class RadioTelveniaApplication extends Application {

    private static final String TAG = "RadioTelveniaApplication";

    /**
     * Static state set in onCreate; null until it runs.
     */
    private static RadioTelveniaApplication instance;
    private static AppConfig config;
    private static RequestQueue requestQueue;

    /** The episode chosen on an episode page, handed to the player when it starts. */
    public static PodcastCategory selectedPodcast;
    /** The episode playing, or null while a live stream plays. */
    public static PodcastCategory currentPodcast;
    /** The episode playing, one of PodcastDetailsFragment.podcasts, for the Cast queue. */
    public static PodcastCategory currentEpisode;

    public AppSettings contacts;
    private Bitmap defaultBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The lines are joined back with "\n" and parsed as one text, so the line breaks don't
        // change the JSON.
        try (InputStream in = getAssets().open("config.json")) {
            loadConfig(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                    .collect(Collectors.joining("\n")));
        } catch (IOException | JSONException e) {
            // Rethrown unchecked, so a missing or malformed config stops the process at start
            // rather than leaving config null.
            throw new IllegalStateException("config.json", e);
        }
        requestQueue = Volley.newRequestQueue(this);
        // Decoded once and shared by all four bitmap getters.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        new SalesforceInitializer().init(this);
    }

    /** Replaces the config, as read from its JSON text. */
    public void loadConfig(String json) throws JSONException {
        // If parsing throws, the old config and contacts stay in place, because neither field is
        // assigned before the constructor succeeds.
        config = new AppConfig(json);
        // Recomputed with each new config; null when the config has no "contacts" object.
        contacts = config.getSection("contacts");
    }

    public static RadioTelveniaApplication getInstance() {
        return instance;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public static boolean isAutoReconnectEnabled() {
        // A missing key reads as false.
        return config.getJson().optBoolean("autoReconnect");
    }

    /** Analytics has no service here: events are logged. */
    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(String event, Bundle parameters) {
        Log.i(TAG, "event " + event + " " + parameters);
    }

    public static void requestJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A GET with no body. Volley delivers either the listener or the errorListener on the main
        // thread.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    public String getOneSignalAppId() {
        // Gives null rather than "" when the key is absent, so callers can test for a missing id.
        return config.getJson().optString("oneSignalAppId", null);
    }

    public String getGoogleCastAppId() {
        return config.getJson().optString("googleCastAppId", null);
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /** The app-wide settings. */
    public AppSettings getAppSettings() {
        // Built once with the config, unlike the section getters below, which create a new
        // AppSettings on every call.
        return config.settings;
    }

    public AppSettings getLastSongsSettings() {
        // Every call builds a fresh object, so changes to one returned AppSettings are not seen by
        // the next call; null when the section is absent.
        return config.getSection("lastSongs");
    }

    public AppSettings getPlanningSettings() {
        return config.getSection("planning");
    }

    public AppSettings getNewsSettings() {
        return config.getSection("news");
    }

    public AppSettings getPodcastSettings() {
        return config.getSection("podcast");
    }

    public AppSettings getHtmlSettings() {
        return config.getSection("html");
    }

    public AppSettings getVideoPodcastSettings() {
        return config.getSection("videoPodcast");
    }

    public AppSettings getJsonFeed1Settings() {
        return config.getSection("jsonFeed1");
    }

    public AppSettings getJsonFeed2Settings() {
        return config.getSection("jsonFeed2");
    }

    public AppSettings getFrequencySettings() {
        return config.getSection("frequencies");
    }

    public AppSettings getDashboardSection() {
        return config.getSection("dashboard");
    }

    public Bitmap getRadioLogo() {
        return defaultBitmap;
    }

    public Bitmap getStationCoverBitmap() {
        return defaultBitmap;
    }

    public Bitmap getPlaceholderBitmap() {
        return defaultBitmap;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }
}
