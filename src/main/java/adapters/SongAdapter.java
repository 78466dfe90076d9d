/*
 * Lists songs with title, artist and time, plus an optional cover and an optional favourite heart.
 * The two flags are fixed when the adapter is built, and they decide in every bind whether those
 * two views are loaded or hidden. The adapter keeps its own copy of the rows, which setItems swaps
 * for a new copy before redrawing every row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import app.integration.AppUtils;
import app.interfaces.RadioTelveniaInterface;

import models.SongItem;

import java.util.ArrayList;

/**
 * Rows of songs: title, artist and time, with the song's cover when showCovers is set and a heart
 * marking the user's favourites when showFavorites is set.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private ArrayList<SongItem> items;
    /**
     * When false, no cover image is ever requested.
     */
    private final boolean showCovers;
    private final boolean showFavorites;

    /**
     * The rows are a copy of the list, so the caller may clear and refill its own list and hand it
     * back through setItems.
     */
    public SongAdapter(ArrayList<SongItem> items, RadioTelveniaInterface host, boolean showCovers, boolean showFavorites) {
        this.items = new ArrayList<>(items);
        this.showCovers = showCovers;
        this.showFavorites = showFavorites;
    }

    /** Replaces the rows. */
    public void setItems(ArrayList<SongItem> items) {
        // The copy means that later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_last_song_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        SongItem song = items.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        holder.timeView.setText(song.time);
        // Both branches set the visibility, because a recycled holder keeps whatever state it had
        // before.
        if (showCovers) {
            holder.coverView.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext())
                    .load(song.imageUrl)
                    .apply(AppUtils.getRequestOptions())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.coverView);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
        if (showFavorites) {
            holder.favoriteView.setVisibility(View.VISIBLE);
            // The filled heart marks a song whose isFavorite is true, and the outline heart marks
            // every other song.
            holder.favoriteView.setImageResource(song.isFavorite() ? R.drawable.ic_ms_heart_filled : R.drawable.ic_ms_heart);
        } else {
            holder.favoriteView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Text colours are read from MainActivity once, when the holder is created; the cover and
     * heart are set per bind.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView coverView;
        final AppCompatTextView titleView;
        final AppCompatTextView artistView;
        final AppCompatTextView timeView;
        final AppCompatImageView favoriteView;

        SongViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.last_song_item_cover_imageview);
            titleView = view.findViewById(R.id.last_song_item_title_textview);
            artistView = view.findViewById(R.id.last_song_item_artist_textview);
            timeView = view.findViewById(R.id.last_song_item_time_textview);
            favoriteView = view.findViewById(R.id.last_song_item_favorite_imageview);
            titleView.setTextColor(MainActivity.textColor);
            artistView.setTextColor(MainActivity.accentColor);
            timeView.setTextColor(MainActivity.textColor);
        }
    }
}
