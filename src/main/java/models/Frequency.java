/*
 * Holds one city and frequency pair from a feed entry, and parses a feed response into these pairs
 * in feed order.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A broadcast frequency: the place and the frequency heard there. The feed lists them under
 * "frequencies".
 */
public class Frequency implements Serializable {

    public String city;
    public String frequency;

    public Frequency(JSONObject json) {
        city = json.optString("city");
        // Absent fields read as "", and the frequency is kept as text, not as a number.
        frequency = json.optString("frequency");
    }

    public static ArrayList<Frequency> parseFrequencies(JSONObject response) throws JSONException {
        ArrayList<Frequency> frequencies = new ArrayList<>();
        // getJSONArray throws JSONException when "frequencies" is missing, so an empty result
        // means the feed sent an empty array.
        JSONArray items = response.getJSONArray("frequencies");
        for (int i = 0; i < items.length(); i++) {
            frequencies.add(new Frequency(items.getJSONObject(i)));
        }
        return frequencies;
    }
}
