/*
 * Reads optional text values from the config's "strings" object. The lookup runs again on every
 * call, so a config replaced later is seen at once, and the object's mere presence switches the
 * feature on.
 */
package app.integration;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

import org.json.JSONObject;

/**
 * Values of the config's "strings" object, such as the video urls that replace audio playback.
 */
public class Strings {

    public static boolean isEnabled() {
        return strings() != null;
    }

    /** The value for key, "" when the key is absent, null without a strings object. */
    public static String get(String key) {
        JSONObject strings = strings();
        return strings == null ? null : strings.optString(key);
    }

    private static JSONObject strings() {
        return RadioTelveniaApplication.getConfig().getJson().optJSONObject("strings");
    }
}
