/*
 * Holds one feed item's text fields, and groups a feed response into a map from category name to
 * that category's items.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A news item of the news feed. The feed lists its items under "items", each naming its
 * category; items without one fall in "News", the main category.
 */
public class NewsItem implements Serializable {

    public String title;
    public String category;
    public String date;
    public String imageUrl;
    public String description;

    public NewsItem(JSONObject json) {
        title = json.optString("title");
        // The "News" fallback applies only when the key is absent; a category that is present but
        // empty stays "" and forms its own group.
        category = json.optString("category", "News");
        date = json.optString("date");
        imageUrl = json.optString("imageUrl");
        description = json.optString("description");
    }

    /** Items by category name, in feed order within each category. */
    public static TreeMap<String, ArrayList<NewsItem>> parseCategories(JSONObject response) throws JSONException {
        // TreeMap sorts the categories by String order, so "Events" comes before "News", and any
        // uppercase letter comes before any lowercase one, putting "Z" before "a".
        TreeMap<String, ArrayList<NewsItem>> categories = new TreeMap<>();
        // A response without "items" throws, and so does any entry that is not an object.
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            NewsItem item = new NewsItem(items.getJSONObject(i));
            // The first item of a category creates its list, and later items are appended in feed
            // order.
            if (!categories.containsKey(item.category)) {
                categories.put(item.category, new ArrayList<>());
            }
            categories.get(item.category).add(item);
        }
        return categories;
    }
}
