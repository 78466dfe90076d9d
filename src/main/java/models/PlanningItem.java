/*
 * Turns the week's planning feed into PlanningItem objects. parsePlanning walks the "items" array
 * in feed order and hands each object to the constructor, which copies eleven string fields. Every
 * field is read with optString, so a missing key gives an empty field instead of an error. Only a
 * missing or non-array "items", or an entry that is not an object, throws JSONException.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A show of the planning. The feed lists the shows of the week under "items", each naming its
 * day ("monday" to "sunday") and its start time ("HH:mm" or "HH:mm:ss"); hourText, when set, is
 * shown instead of the time.
 */
public class PlanningItem implements Serializable {

    public String title;
    public String day;
    public String hourText;
    public String time;
    public String description;
    public String imageUrl;
    public String fallbackImageUrl;
    public String imageUrl2;
    public String fallbackImageUrl2;
    public String imageUrl3;
    public String fallbackImageUrl3;

    /**
     * An absent key leaves an empty string, never null, so callers test for emptiness. The three
     * image and fallback pairs are stored side by side, and this class never chooses between them.
     */
    public PlanningItem(JSONObject json) {
        title = json.optString("title");
        day = json.optString("day");
        hourText = json.optString("hourText");
        time = json.optString("time");
        description = json.optString("description");
        imageUrl = json.optString("imageUrl");
        fallbackImageUrl = json.optString("fallbackImageUrl");
        imageUrl2 = json.optString("imageUrl2");
        fallbackImageUrl2 = json.optString("fallbackImageUrl2");
        imageUrl3 = json.optString("imageUrl3");
        fallbackImageUrl3 = json.optString("fallbackImageUrl3");
    }

    /** The shows of the week, in feed order. */
    public static ArrayList<PlanningItem> parsePlanning(JSONObject response) throws JSONException {
        ArrayList<PlanningItem> shows = new ArrayList<>();
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            shows.add(new PlanningItem(items.getJSONObject(i)));
        }
        return shows;
    }
}
