/*
 * Lists news items as rows with an image, a title and a date. Taps open a NewsViewPagerFragment on
 * the tapped item. The holder remembers the item it last bound, and the click listener, rebuilt at
 * every bind, reads that item's category and the bound position. The pager is placed in the menu
 * wrapper's child fragment manager and added to its back stack, so going back returns to this
 * list. Without a host, taps do nothing.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.MenuWrapperFragment;
import app.fragments.NewsViewPagerFragment;
import app.integration.AppUtils;
import app.interfaces.RadioTelveniaInterface;

import com.bumptech.glide.Glide;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import models.NewsItem;

import java.util.ArrayList;

/**
 * Rows of news items (image, title, date); tapping a row opens the items in a
 * NewsViewPagerFragment at that row, inside the menu wrapper. Every news type has the same rows.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private final RadioTelveniaInterface host;
    /**
     * Kept by reference, not copied; updateItems swaps in the caller's list.
     */
    private ArrayList<NewsItem> items;

    public NewsAdapter(ArrayList<NewsItem> items, RadioTelveniaInterface host, String type) {
        this.items = items;
        this.host = host;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {

        // Binding also stores the item in the holder, and the click handler below reads the item's
        // category from there.
        holder.bind(items.get(position));

        // A new listener is set at every bind, so a recycled row never opens the position it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    // The pager gets a copy, since the list refills this list in place. Its title
                    // is the section's name and its subtitle the category; a list has no second
                    // index to give.
                    NewsViewPagerFragment fragment = NewsViewPagerFragment.newInstance(
                            new ArrayList<>(items), position, 0,
                            view.getContext().getString(R.string.news), holder.item.category);
                    // The menu page's fragment is cast to MenuWrapperFragment, so that page must
                    // hold one.
                    MenuWrapperFragment containerFragment = (MenuWrapperFragment) host.getPageFragment(MainActivity.MENU_PAGE);
                    // Replacing the wrapper's anchor and adding the change to the back stack lets
                    // the back action bring the list back.
                    containerFragment.getChildFragmentManager().beginTransaction()
                            .replace(R.id.menu_wrapper_anchor, fragment, NewsViewPagerFragment.TAG)
                            .addToBackStack(NewsViewPagerFragment.TAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows the given items instead. */
    public void updateItems(ArrayList<NewsItem> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView imageView;
        final AppCompatTextView titleView;
        final AppCompatTextView dateView;
        /**
         * The last item passed to bind, or null before the first bind.
         */
        NewsItem item;

        NewsViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.news_item_imageview);
            titleView = (AppCompatTextView) view.findViewById(R.id.news_item_title_textview);
            dateView = (AppCompatTextView) view.findViewById(R.id.news_item_date_textview);
            titleView.setTextColor(MainActivity.textColor);
            dateView.setTextColor(MainActivity.textColor);
        }

        void bind(NewsItem item) {
            this.item = item;
            titleView.setText(item.title);
            dateView.setText(item.date);
            // An empty image URL shows the launcher icon and never starts a load.
            if (item.imageUrl.equals("")) {
                imageView.setImageResource(R.mipmap.ic_launcher);
            } else {
                // The grey background shows while loading, and the launcher icon shows if the load
                // fails.
                Glide.with(itemView.getContext())
                        .load(item.imageUrl)
                        .apply(AppUtils.getRequestOptions())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(imageView);
            }
        }
    }
}
