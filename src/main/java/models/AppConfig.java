/*
 * Parses the config text once, in the constructor. It keeps the JSONObject for later lookups and
 * prebuilds only the "settings" section and the stream list. Other sections are wrapped anew on
 * every getSection call, so the JSON stays the single source and each returned AppSettings is a
 * separate copy of its values.
 */
package models;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's configuration, read from one JSON object: the radio, its streams, the app-wide
 * settings and one object per section. A section that is absent reads as null.
 */
public class AppConfig {

    public final AppSettings settings;
    public final int layoutType;
    private final JSONObject json;
    private final ArrayList<AppSettings> streams = new ArrayList<>();

    public AppConfig(String text) throws JSONException {
        json = new JSONObject(text);
        settings = getSection("settings");
        // Layout type 1 when the key is missing or not a number.
        layoutType = json.optInt("layoutType", 1);
        JSONArray list = json.optJSONArray("streams");
        // With no "streams" array the list stays empty. An entry that is not an object makes
        // getJSONObject throw, which fails the whole config.
        for (int i = 0; list != null && i < list.length(); i++) {
            streams.add(new AppSettings(list.getJSONObject(i)));
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRadioName() {
        return json.optString("radioName");
    }

    public AppSettings getLogo() {
        return getSection("logo");
    }

    /** The settings of the songs API, read by the last-songs list. */
    public AppSettings getApiSettings() {
        return getSection("api");
    }

    public ArrayList<AppSettings> getStreams() {
        // The same mutable list is returned every time, so all callers share it.
        return streams;
    }

    public boolean isNotificationEnabled() {
        // Notifications default to on when the key is missing; favourites default to off.
        return json.optBoolean("notificationEnabled", true);
    }

    public boolean isFavoritesEnabled() {
        return json.optBoolean("favoritesEnabled");
    }

    public AppSettings getSection(String name) {
        JSONObject section = json.optJSONObject(name);
        return section == null ? null : new AppSettings(section);
    }

    /** A colour of the "colors" object, such as "#FF0000", or the fallback when unset. */
    public int getColor(String name, int fallback) {
        JSONObject colors = json.optJSONObject("colors");
        // has() is checked first so that a missing name falls back. A value that is present but
        // malformed makes Color.parseColor throw IllegalArgumentException.
        return colors == null || !colors.has(name) ? fallback : Color.parseColor(colors.optString(name));
    }
}
