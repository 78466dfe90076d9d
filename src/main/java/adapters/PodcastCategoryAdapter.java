/*
 * Lists the keys of a category map as rows, in the map's sorted key order, each showing the key as
 * title plus the image and description of the first PodcastCategory under that key. Tapping a row
 * opens PodcastListFragment2 with the whole map and the row's position, inside the podcast tab
 * host or the menu wrapper. onCreateViewHolder stores layoutId just before building the holder,
 * and the holder constructor reads it to decide text color and thumbnail width. updateCategories
 * swaps the map and the key list and redraws all rows.
 */
package adapters;

import com.bumptech.glide.Glide;
import app.fragments.MenuWrapperFragment;
import app.fragments.PodcastListFragment2;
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

import models.PodcastCategory;

import androidx.core.content.ContextCompat;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PodcastCategory}.
 */
public class PodcastCategoryAdapter extends RecyclerView.Adapter<PodcastCategoryAdapter.CategoryViewHolder> {

    /**
     * With this many categories or more the Glide error drawable is the launcher icon; with fewer
     * it is the app's placeholder bitmap.
     */
    public static final Integer COLUMN_THRESHOLD = 4;
    private final RadioTelveniaInterface host;
    /**
     * Maps each category name to its items; rows find their entry through categoryNames.
     */
    private TreeMap<String, ArrayList<PodcastCategory>> categories;
    /**
     * Keys copied in TreeMap order; row i shows categoryNames.get(i), which lines up with the
     * position passed to PodcastListFragment2.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> displayedNames = new ArrayList<>();
    /**
     * A value of 1 picks the single-column row layout unless running on TV.
     */
    private int columnCount;
    /**
     * The layout most recently chosen in onCreateViewHolder; read by the holder constructor.
     */
    private Integer layoutId;
    /**
     * Error drawable given to Glide for every row.
     */
    private Drawable placeholder;

    /**
     * host must be a MainActivity, since it is cast to one for its resources.
     */
    public PodcastCategoryAdapter(TreeMap<String, ArrayList<PodcastCategory>> categories, RadioTelveniaInterface host, int columnCount) {
        this.categories = categories;
        this.categoryNames.addAll(categories.keySet());
        this.host = host;
        this.displayedNames.addAll(categoryNames);
        this.columnCount = columnCount;

        // Example: 4 keys give the launcher icon; 3 keys give the placeholder bitmap, or the
        // default bitmap when the app has no placeholder.
        if (categoryNames.size() >= COLUMN_THRESHOLD) {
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
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutId is stored on the adapter before the holder is built, because the holder
        // constructor reads it. TV takes precedence over columnCount, and only a single column
        // picks fragment_podcast_category_item.
        layoutId = MainActivity.isTv() ? R.layout.fragment_podcast_category_item_tv : (columnCount == 1 ?
                R.layout.fragment_podcast_category_item :
                R.layout.fragment_podcast_category_item_2);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new CategoryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        // The row is bound by the key at this position, not by index into the map.
        holder.bind(categoryNames.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {

                    FragmentTransaction fragmentTransaction;
                    PodcastListFragment2 fragment;
                    String fragmentTag;
                    int anchorResourceId;

                    // On the podcast tab the category opens inside that tab's host fragment,
                    // otherwise inside the menu wrapper; the casts assume those fragment types.
                    if (host.getCurrentPage() == MainActivity.PODCAST_TAB) {
                        PodcastHostFragment containerFragment = (PodcastHostFragment) host.getPageFragment(MainActivity.PODCAST_TAB);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        // The list fragment gets the full map plus the row index, which follows
                        // the map's key order because categoryNames copies keySet in that order.
                        fragment = PodcastListFragment2.newInstance(categories, position);
                        fragmentTag = PodcastListFragment2.TAG;
                        anchorResourceId = R.id.podcast_wrapper_anchor;
                    } else {
                        MenuWrapperFragment containerFragment = (MenuWrapperFragment) host.getPageFragment(MainActivity.MENU_PAGE);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        fragment = PodcastListFragment2.newInstance(categories, position);
                        fragmentTag = PodcastListFragment2.TAG;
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
        // Counts the key list, so it follows updateCategories.
        return categoryNames.size();
    }

    /**
     * Replace the displayed categories and refresh the list.
     */
    public void updateCategories(TreeMap<String, ArrayList<PodcastCategory>> newCategories) {
        this.categories = newCategories;
        // Keys are copied again from the new map so row positions follow its order.
        this.categoryNames = new ArrayList<>(newCategories.keySet());
        this.notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView descriptionView;
        final AppCompatTextView layerView;
        /**
         * Key from the most recent bind, used for lookups and toString.
         */
        String boundKey;

        CategoryViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnailView = (AppCompatImageView) view.findViewById(R.id.podcast_category_thumbnail_imageview);
            layerView = (AppCompatTextView) view.findViewById(R.id.podcast_category_layer);
            titleView = (AppCompatTextView) view.findViewById(R.id.podcast_category_title_textview);
            descriptionView = (AppCompatTextView) view.findViewById(R.id.podcast_category_description_textview);

            // Only the single-column standard layout gets the text color and the wider thumbnail.
            if (PodcastCategoryAdapter.this.layoutId == R.layout.fragment_podcast_category_item) {
                titleView.setTextColor(MainActivity.textColor);
                descriptionView.setTextColor(MainActivity.textColor);

                // Wide screens widen the thumbnail by 1.78, e.g. 100 px becomes 178 px; this runs
                // once per holder, in the constructor.
                if (MainActivity.isWideLayout()) {
                    double width = thumbnailView.getLayoutParams().width;
                    width = width * 1.78;
                    thumbnailView.getLayoutParams().width = (int) width;
                }

            }

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View itemView, boolean isFocused) {
                    if (MainActivity.isTv()) {
                        // On TV a focused row gets the focus background on its layer view, and
                        // resource 0 removes it when focus leaves.
                        layerView.setBackgroundResource(isFocused ? R.drawable.focus_background : 0);
                    }
                }
            });
        }

        void bind(String key) {
            boundKey = key;

            String imageUrl;
            // The image comes from the first item under the key: its thumbnailUrl, or its imageUrl
            // when the thumbnail is empty; a missing key or empty list gives no image.
            if (categories.get(key) != null && !categories.get(boundKey).isEmpty()) {
                imageUrl = categories.get(key).get(0).thumbnailUrl;
                if (imageUrl.equals("")) {
                    imageUrl = categories.get(key).get(0).imageUrl;
                }
            } else {
                imageUrl = null;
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

            // Hidden first so a recycled row does not keep an earlier description; shown again
            // only when the first item's description is not empty.
            descriptionView.setVisibility(View.GONE);
            if (categories.get(boundKey) != null && !categories.get(boundKey).isEmpty()) {
                String description = categories.get(key).get(0).description;
                if (!description.equals("")) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);
                }
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + boundKey + "'";
        }
    }
}
