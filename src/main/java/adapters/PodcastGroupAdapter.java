/*
 * Shows the outer keys of a two-level map (group, then category, then items) as rows, titled with
 * the key and pictured with an image from the first item of the group's first category. Tapping a
 * row opens PodcastCategoryFragment2 with that group's inner map, inside the podcast tab host or
 * the menu wrapper, and adds it to the back stack. onCreateViewHolder picks the row layout from
 * the group count and the compactLayout setting and stores it in layoutId, which the holder
 * constructor then reads. updateGroups swaps the map and the key list and redraws all rows.
 */
package adapters;

import com.bumptech.glide.Glide;
import app.fragments.MenuWrapperFragment;
import app.fragments.PodcastCategoryFragment2;
import app.fragments.PodcastHostFragment;
import app.integration.AppUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.interfaces.RadioTelveniaInterface;

import models.AppSettings;
import models.PodcastCategory;

import androidx.core.content.ContextCompat;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class PodcastGroupAdapter extends RecyclerView.Adapter<PodcastGroupAdapter.GroupViewHolder> {

    /**
     * Used both for choosing the error drawable and for choosing the row layout.
     */
    public static final Integer COLUMN_THRESHOLD = 4;
    private final RadioTelveniaInterface host;
    /**
     * Maps each group name to its own category map.
     */
    private TreeMap<String, TreeMap<String, ArrayList<PodcastCategory>>> groups;
    /**
     * Keys copied in TreeMap order; row i shows groupNames.get(i).
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    private ArrayList<String> displayedNames = new ArrayList<>();
    private Integer layoutId;
    private Drawable placeholder;

    /**
     * host must be a MainActivity, since it is cast to one for its resources.
     */
    public PodcastGroupAdapter(TreeMap<String, TreeMap<String, ArrayList<PodcastCategory>>> groups,
                               RadioTelveniaInterface host) {
        this.groups = groups;
        this.groupNames.addAll(groups.keySet());
        this.host = host;
        this.displayedNames.addAll(groupNames);

        // Example: 4 groups give the launcher icon; 3 give the placeholder bitmap, or the default
        // bitmap when the app has none.
        if (groupNames.size() >= COLUMN_THRESHOLD) {
            placeholder = ((MainActivity)host).getResources().getDrawable(R.mipmap.ic_launcher);
        } else {
            Bitmap placeholderBitmap = RadioTelveniaApplication.getInstance().getPlaceholderBitmap();
            if (placeholderBitmap == null)
                placeholderBitmap = RadioTelveniaApplication
                        .getInstance().getDefaultBitmap();
            placeholder = new BitmapDrawable(((MainActivity)host).getResources(), placeholderBitmap );
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Settings are read each time a holder is created, so a changed compactLayout affects only
        // holders built afterwards.
        AppSettings settings = RadioTelveniaApplication.getInstance().getAppSettings();
        // Example: 5 groups with compactLayout off give fragment_podcast_category_item; 5 groups
        // with it on, or 3 groups, give fragment_podcast_category_item_2.
        layoutId = groupNames.size() >= COLUMN_THRESHOLD && !settings.compactLayout ?
                R.layout.fragment_podcast_category_item :
                R.layout.fragment_podcast_category_item_2;

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new GroupViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {

        // The key is captured by the click listener, and groups is looked up with it when the tap
        // happens.
        final String key = groupNames.get(position);

        holder.bind(key);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {

                    FragmentTransaction fragmentTransaction;
                    PodcastCategoryFragment2 fragment;
                    String fragmentTag;
                    int anchorResourceId;

                    // On the podcast tab the group opens inside that tab's host fragment,
                    // otherwise inside the menu wrapper; the casts assume those fragment types.
                    if (host.getCurrentPage() == MainActivity.PODCAST_TAB) {
                        PodcastHostFragment containerFragment = (PodcastHostFragment) host.getPageFragment(MainActivity.PODCAST_TAB);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        fragment = PodcastCategoryFragment2.newInstanceWithCategories(groups.get(key));
                        fragmentTag = PodcastCategoryFragment2.TAG;
                        anchorResourceId = R.id.podcast_wrapper_anchor;
                    } else {
                        MenuWrapperFragment containerFragment = (MenuWrapperFragment) host.getPageFragment(MainActivity.MENU_PAGE);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        fragment = PodcastCategoryFragment2.newInstanceWithCategories(groups.get(key));
                        fragmentTag = PodcastCategoryFragment2.TAG;
                        anchorResourceId = R.id.menu_wrapper_anchor;
                    }

                    fragmentTransaction.replace(
                            anchorResourceId,
                            fragment,
                            fragmentTag)
                            .addToBackStack(fragmentTag)
                            .commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the key list, so it follows updateGroups.
        return groupNames.size();
    }

    /**
     * Replace the displayed groups and refresh the list.
     */
    public void updateGroups(TreeMap<String, TreeMap<String, ArrayList<PodcastCategory>>> newGroups) {
        this.groups = newGroups;
        // Keys are copied again from the new map so row positions follow its order.
        this.groupNames = new ArrayList<>(newGroups.keySet());
        this.notifyDataSetChanged();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        String boundKey;

        GroupViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnailView = (AppCompatImageView) view.findViewById(R.id.podcast_category_thumbnail_imageview);
            titleView = (AppCompatTextView) view.findViewById(R.id.podcast_category_title_textview);


            // Only the standard layout gets the text color and, on wide screens, the thumbnail
            // widened by 1.78.
            if (PodcastGroupAdapter.this.layoutId == R.layout.fragment_podcast_category_item) {
                titleView.setTextColor(MainActivity.textColor);

                if (MainActivity.isWideLayout()) {
                    double width = thumbnailView.getLayoutParams().width;
                    width = width * 1.78;
                    thumbnailView.getLayoutParams().width = (int) width;
                }
            }
        }

        void bind(String key) {
            boundKey = key;
            String imageUrl = null;

            String categoryKey;
            // In a TreeMap the first element of keySet is the smallest key, so the group's image
            // comes from its alphabetically first category.
            if (groups.get(key) != null && !groups.get(key).isEmpty()) {
                // the group's image comes from the first item of its first category
                categoryKey = (String) groups.get(key).keySet().toArray()[0];
                // coverUrl is tried first, then thumbnailUrl, then imageUrl, each only when the
                // one before is empty; e.g. an empty cover and a set thumbnail use the thumbnail.
                imageUrl = groups.get(key).get(categoryKey).get(0).coverUrl;
                if (imageUrl.equals("")) {
                    imageUrl = groups.get(key).get(categoryKey).get(0).thumbnailUrl;
                }
                if (imageUrl.equals("")) {
                    imageUrl = groups.get(key).get(categoryKey).get(0).imageUrl;
                }
            }

            // dummy URL when there is no image, so the error drawable is shown
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "asd";
            }

            // The grey background shows while loading and the constructor's placeholder shows on
            // failure.
            Glide.with(itemView.getContext())
                    .load(imageUrl)
                    .apply(AppUtils.getRequestOptions())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.grey_background))
                    .error(placeholder)
                    .into(thumbnailView);

            titleView.setText(key);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + boundKey + "'";
        }
    }
}
