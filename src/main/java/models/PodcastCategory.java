/*
 * Groups a category feed's episodes by category name. parseCategories reads each object of "items"
 * and takes its "category" as the key, or "default" when the key is missing. It then appends an
 * episode built by the constructor to that key's list. The TreeMap orders categories by string
 * comparison, while each list keeps feed order.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A podcast episode of a category feed. The feed lists its episodes under "items", each naming
 * its category; episodes without one fall in "default".
 */
public class PodcastCategory implements Serializable {

    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String type;
    public String mediaType;
    public String mediaUrl;
    public String link;
    public String imageUrl;
    public String thumbnailUrl;
    public String coverUrl;

    public PodcastCategory(JSONObject json) {
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        url = json.optString("url");
        type = json.optString("type");
        mediaType = json.optString("mediaType");
        mediaUrl = json.optString("mediaUrl");
        link = json.optString("link");
        imageUrl = json.optString("imageUrl");
        thumbnailUrl = json.optString("thumbnailUrl");
        coverUrl = json.optString("coverUrl");
    }

    /** Episodes by category name, in feed order within each category. */
    public static TreeMap<String, ArrayList<PodcastCategory>> parseCategories(JSONObject response) throws JSONException {
        TreeMap<String, ArrayList<PodcastCategory>> categories = new TreeMap<>();
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // For example, items with categories "talk", none and "music" give the keys "default",
            // "music" and "talk", in that order.
            String category = item.optString("category", "default");
            // A list is created only the first time a category is seen, so every key in the result
            // holds at least one episode.
            if (!categories.containsKey(category)) {
                categories.put(category, new ArrayList<>());
            }
            categories.get(category).add(new PodcastCategory(item));
        }
        return categories;
    }
}
