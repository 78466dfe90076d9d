/*
 * Copies every known key of one JSON object into fields when it is built, so later changes to that
 * JSON are not seen. The same class serves every kind of config object, so most fields are empty
 * for any one use. The social links stay private behind getters. Dashboard buttons are built
 * through DashboardButton's builder, in the order the array lists them.
 */
package models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One object of the config: a section's settings, a stream, the app-wide settings, the contacts
 * or the dashboard's social links and buttons. Missing keys read as "" or false.
 */
public class AppSettings implements Serializable {

    public String url;
    public String title;
    public String subtitle;
    public String imageUrl;
    public String type;
    public String apiUrl;
    public boolean compactLayout;
    public String videoPodcastUrl;
    public boolean videoPodcastGrid;
    public boolean carouselEnabled;
    public boolean gridLayout;
    public String websiteUrl;
    public String privacyUrl;
    public String cookieUrl;
    public String logoMode;
    public String whatsappNumber;
    public String backgroundMode;

    private String facebookId;
    private String facebookUrl;
    private String tiktokUrl;
    private String twitterUrl;
    private String youtubeUrl;
    private String instagramUrl;
    /**
     * Filled once in the constructor; empty when the object has no "dashboardButtons" array.
     */
    private final ArrayList<DashboardButton> dashboardButtons = new ArrayList<>();

    public AppSettings(JSONObject json) {
        // An absent key gives "", and a number stored under a string key becomes its text; for
        // example, 123 becomes "123".
        url = json.optString("url");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        imageUrl = json.optString("imageUrl");
        type = json.optString("type");
        apiUrl = json.optString("apiUrl");
        // optBoolean accepts true or the string "true" in any case; any other value, or no key,
        // gives false.
        compactLayout = json.optBoolean("compactLayout");
        videoPodcastUrl = json.optString("videoPodcastUrl");
        videoPodcastGrid = json.optBoolean("videoPodcastGrid");
        carouselEnabled = json.optBoolean("carouselEnabled");
        gridLayout = json.optBoolean("gridLayout");
        websiteUrl = json.optString("websiteUrl");
        privacyUrl = json.optString("privacyUrl");
        cookieUrl = json.optString("cookieUrl");
        logoMode = json.optString("logoMode");
        whatsappNumber = json.optString("whatsappNumber");
        backgroundMode = json.optString("backgroundMode");
        facebookId = json.optString("facebookId");
        facebookUrl = json.optString("facebookUrl");
        tiktokUrl = json.optString("tiktokUrl");
        twitterUrl = json.optString("twitterUrl");
        youtubeUrl = json.optString("youtubeUrl");
        instagramUrl = json.optString("instagramUrl");
        JSONArray buttons = json.optJSONArray("dashboardButtons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject button = buttons.optJSONObject(i);
            // Type, value and label become "" when the button object lacks them, and buttons with
            // an empty value are still added to the list here.
            dashboardButtons.add(DashboardButton.Builder.create(button.optString("type"))
                    .value(button.optString("value"))
                    .label(button.optString("label"))
                    .build());
        }
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTiktokUrl() {
        return tiktokUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public ArrayList<DashboardButton> getDashboardButtons() {
        // Returns the object's own list rather than a copy, so changes made to it reach this
        // object.
        return dashboardButtons;
    }
}
