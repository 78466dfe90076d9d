/*
 * Parses the songs feed: parseSongs reads the "songs" array in order into SongItem objects, whose
 * strings default to empty when absent. The favorite flag is not read from the JSON; it starts
 * false and changes only through setFavorite.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song of the songs API: the feed lists them under "songs", most recent first.
 */
public class SongItem implements Serializable {

    public String title;
    public String artist;
    public String imageUrl;
    public String time;
    private boolean favorite;

    public SongItem(JSONObject json) {
        title = json.optString("title");
        artist = json.optString("artist");
        imageUrl = json.optString("imageUrl");
        time = json.optString("time");
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * A body without a "songs" array, such as one holding only "items", makes getJSONArray throw
     * JSONException.
     */
    public static ArrayList<SongItem> parseSongs(JSONObject response) throws JSONException {
        ArrayList<SongItem> songs = new ArrayList<>();
        JSONArray items = response.getJSONArray("songs");
        for (int i = 0; i < items.length(); i++) {
            songs.add(new SongItem(items.getJSONObject(i)));
        }
        return songs;
    }
}
