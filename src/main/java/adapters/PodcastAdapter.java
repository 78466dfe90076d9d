/*
 * Lists podcast rows of two kinds from one untyped list: episodes (PodcastCategory), which open a
 * PodcastDetailsFragment when tapped, and songs (SongItem), which do not react to taps.
 * onBindViewHolder checks the element's runtime type and sends its title, subtitle and image to
 * the holder's single bind method. openPodcast picks the podcast tab's container or the menu
 * page's container according to the page currently on screen, and pushes the detail page onto that
 * container's back stack.
 */
package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.fragments.MenuWrapperFragment;
import app.fragments.PodcastDetailsFragment;
import app.fragments.PodcastHostFragment;
import app.integration.AppUtils;
import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import models.PodcastCategory;
import models.SongItem;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} for the rows of a podcast list: episodes ({@link PodcastCategory})
 * with image, title and subtitle, or songs ({@link SongItem}) with title and artist. An episode
 * row opens its episode page.
 */
public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.PodcastViewHolder> {

    private final RadioTelveniaInterface host;
    /**
     * Any element that is not a PodcastCategory is cast to SongItem when bound.
     */
    private ArrayList<?> items;

    /**
     * items holds PodcastCategory or SongItem elements; the list is kept, not copied.
     */
    public PodcastAdapter(ArrayList<?> items, RadioTelveniaInterface host) {
        this.items = items;
        this.host = host;
    }

    /**
     * Replace the displayed episodes and refresh the list.
     */
    public void setPodcasts(ArrayList<PodcastCategory> podcasts) {
        this.items = podcasts;
        // Rebinds every row, since the whole list has been swapped.
        this.notifyDataSetChanged();
    }

    @Override
    public PodcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_podcast_item, parent, false);
        return new PodcastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PodcastViewHolder holder, final int position) {
        Object item = items.get(position);
        if (item instanceof PodcastCategory) {
            PodcastCategory podcast = (PodcastCategory) item;
            // The thumbnail is preferred; an episode with an empty or null thumbnailUrl falls back
            // to imageUrl.
            String imageUrl = TextUtils.isEmpty(podcast.thumbnailUrl) ? podcast.imageUrl : podcast.thumbnailUrl;
            holder.bind(podcast.title, podcast.subtitle, imageUrl);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPodcast(position);
                }
            });
        } else {
            SongItem song = (SongItem) item;
            holder.bind(song.title, song.artist, song.imageUrl);
            // Clearing the listener matters because a recycled holder may still carry an episode's
            // listener.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Opens the episode page in the podcast tab when the user is on it, otherwise in the menu page,
     * as PodcastCategoryAdapter opens a category.
     */
    @SuppressWarnings("unchecked")
    private void openPodcast(int position) {
        // Without a host there is no page to open the episode in, so the tap does nothing.
        if (host == null) {
            return;
        }
        FragmentTransaction fragmentTransaction;
        int anchorResourceId;
        // When the podcast tab is on screen, the detail page opens in that tab's container. On any
        // other page it opens in the menu wrapper.
        if (host.getCurrentPage() == MainActivity.PODCAST_TAB) {
            PodcastHostFragment containerFragment = (PodcastHostFragment) host.getPageFragment(MainActivity.PODCAST_TAB);
            fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
            anchorResourceId = R.id.podcast_wrapper_anchor;
        } else {
            MenuWrapperFragment containerFragment = (MenuWrapperFragment) host.getPageFragment(MainActivity.MENU_PAGE);
            fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
            anchorResourceId = R.id.menu_wrapper_anchor;
        }
        // The detail page receives the whole list and the tapped position. The unchecked cast
        // relies on items holding PodcastCategory elements.
        PodcastDetailsFragment fragment = PodcastDetailsFragment.newInstance((ArrayList<PodcastCategory>) items, position);
        fragmentTransaction.replace(anchorResourceId, fragment, PodcastDetailsFragment.TAG)
                .addToBackStack(PodcastDetailsFragment.TAG)
                .commit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PodcastViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView imageView;
        final AppCompatTextView titleView;
        final AppCompatTextView subtitleView;

        PodcastViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.podcast_item_imageview);
            titleView = (AppCompatTextView) view.findViewById(R.id.podcast_item_title_textview);
            subtitleView = (AppCompatTextView) view.findViewById(R.id.podcast_item_subtitle_textview);
            titleView.setTextColor(MainActivity.textColor);
        }

        void bind(String title, String subtitle, String imageUrl) {
            titleView.setText(title);
            subtitleView.setText(subtitle);
            // An empty subtitle collapses its view, so a row with no artist or subtitle shows only
            // the title.
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            // No error image is set here, unlike the other adapters.
            Glide.with(itemView.getContext())
                    .load(imageUrl)
                    .apply(AppUtils.getRequestOptions())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.grey_background))
                    .into(imageView);
        }
    }
}
