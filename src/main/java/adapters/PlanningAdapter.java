/*
 * Shows planning entries in a RecyclerView, picking a row layout for TV, wide or standard screens,
 * and opens a PlanningDetailFragment for the tapped row. Rows are counted and bound from the items
 * copy, and updateItems replaces that copy and currentId on the main thread, then redraws every
 * row. Each holder's bind loads up to three thumbnails with Glide, each from its primary URL or
 * its fallback, and narrows all three when the third is present. A row shows the on-air marker
 * only when its item is the same object as the PlanningSelection item and PlanningState's current
 * id equals currentId.
 */
package adapters;

import com.bumptech.glide.Glide;
import app.fragments.MenuWrapperFragment;
import app.fragments.PlanningDetailFragment;
import app.fragments.PlanningHostFragment;
import app.fragments.PlanningSelection;
import app.fragments.PlanningState;
import app.integration.AppUtils;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.interfaces.RadioTelveniaInterface;

import models.PlanningItem;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.util.ArrayList;

public class PlanningAdapter extends RecyclerView.Adapter<PlanningAdapter.PlanningViewHolder> {

    private final RadioTelveniaInterface host;
    private final ArrayList<PlanningItem> sourceItems;
    /**
     * Rows are drawn from this list; updateItems clears and refills it in place, so the same list
     * object stays in use.
     */
    private ArrayList<PlanningItem> items = new ArrayList<>();
    /**
     * Filled from PlanningSelection by the first bind that finds it null; no code here sets it
     * back to null, so once set it is kept for the adapter's life.
     */
    private PlanningItem selectedItem;
    /**
     * Handed to the detail fragment on click and compared with PlanningState.getCurrentId() in
     * bind; updateItems replaces it.
     */
    private String currentId;

    /**
     * sourceItems keeps the passed list by reference; items receives a copy of its contents, and
     * rows are bound and counted from it, so updateItems shows the new list. currentId is
     * compared with PlanningState to decide the on-air marker.
     */
    public PlanningAdapter(ArrayList<PlanningItem> items, RadioTelveniaInterface host, String currentId) {
        this.sourceItems = items;
        this.host = host;
        this.items.addAll(items);
        this.currentId = currentId;
    }

    @Override
    public PlanningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TV is checked before wide layout, so a device reporting both gets the TV row layout.
        int layoutId = MainActivity.isTv() ? R.layout.fragment_planning_item_tv :
                MainActivity.isWideLayout() ?
                        R.layout.fragment_planning_item_kisskiss :
                        R.layout.fragment_planning_item;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new PlanningViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlanningViewHolder holder, int position) {

        // The click listener reads holder.item when the tap happens, so a recycled holder opens
        // the item it was most recently bound to.
        holder.bind(items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a host the tap does nothing.
                if (host != null) {
                    FragmentTransaction fragmentTransaction;
                    PlanningDetailFragment fragment;
                    String fragmentTag;
                    int anchorResourceId;

                    // On the planning tab the detail opens inside that tab's host fragment,
                    // otherwise inside the menu wrapper. The cast assumes the fragment found under
                    // each tag has that type.
                    if (host.getCurrentPage() == MainActivity.PLANNING_TAB) {
                        PlanningHostFragment containerFragment = (PlanningHostFragment) host.getPageFragment(MainActivity.PLANNING_TAB);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        fragment = PlanningDetailFragment.newInstance(holder.item, currentId);
                        fragmentTag = PlanningDetailFragment.TAG;
                        anchorResourceId = R.id.planning_wrapper_anchor;
                    } else {
                        MenuWrapperFragment containerFragment = (MenuWrapperFragment) host.getPageFragment(MainActivity.MENU_PAGE);
                        fragmentTransaction = containerFragment.getChildFragmentManager().beginTransaction();
                        fragment = PlanningDetailFragment.newInstance(holder.item, currentId);
                        fragmentTag = PlanningDetailFragment.TAG;
                        anchorResourceId = R.id.menu_wrapper_anchor;
                    }

                    // Replacing inside the chosen anchor and adding to the back stack under the
                    // same tag lets Back return to the list.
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
        // Counts the copy in items, so the count follows updateItems and not the list first passed
        // in.
        return items.size();
    }

    /**
     * Posting to the main looper puts the list swap and notifyDataSetChanged in one main-thread
     * message, so the count and the redraw change together even when called from a background
     * thread. The change happens later even if the caller is already on the main thread, and
     * newItems is read when the message runs.
     */
    public void updateItems(final ArrayList<PlanningItem> newItems, final String newCurrentId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(newItems);
                PlanningAdapter.this.currentId = newCurrentId;
                PlanningAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public class PlanningViewHolder extends RecyclerView.ViewHolder {

        final View itemView;
        final CardView onAirCardView;
        final AppCompatImageView thumbnailView;
        final AppCompatImageView thumbnailView2;
        final AppCompatImageView thumbnailView3;
        final AppCompatTextView titleView;
        final AppCompatTextView hourView;
        /**
         * The item last bound; used by the click listener and toString.
         */
        PlanningItem item;

        PlanningViewHolder(View view) {
            super(view);
            itemView = view;
            onAirCardView = (CardView) view.findViewById(R.id.planning_onair_cardview);
            thumbnailView = (AppCompatImageView) view.findViewById(R.id.planning_thumbnail_imageview);
            thumbnailView2 = (AppCompatImageView) view.findViewById(R.id.planning_thumbnail_imageview_2);
            thumbnailView3 = (AppCompatImageView) view.findViewById(R.id.planning_thumbnail_imageview_3);
            titleView = (AppCompatTextView) view.findViewById(R.id.planning_title_textview);
            hourView = (AppCompatTextView) view.findViewById(R.id.planning_item_hour_start_textview);
            // Text color is applied once when the holder is built, not on each bind.
            titleView.setTextColor(MainActivity.textColor);
            hourView.setTextColor(MainActivity.textColor);
        }

        void bind(PlanningItem item) {
            this.item = item;

            String imageUrl;
            String imageUrl2;
            String imageUrl3;

            boolean isTV = MainActivity.isTv();

            if (selectedItem == null)
                selectedItem = PlanningSelection.getSelectedItem();
            
            // item == selectedItem compares references, so an item from a new list passed to
            // updateItems matches only if it is the very object PlanningSelection returned.
            if (selectedItem != null && item == selectedItem && PlanningState.getCurrentId().equals(currentId))
                onAirCardView.setVisibility(View.VISIBLE);
            else
                onAirCardView.setVisibility(View.GONE);


            // First thumbnail: imageUrl, else fallbackImageUrl, else none; here only null and
            // empty are rejected, while the second and third URLs also reject the text "null".
            if (item.imageUrl != null && !item.imageUrl.equals(""))
                imageUrl = item.imageUrl;
            else if (item.fallbackImageUrl != null && !item.fallbackImageUrl.equals(""))
                imageUrl = item.fallbackImageUrl;
            else
                imageUrl = null;

            

            // Glide shows the grey background while loading and the launcher icon if loading
            // fails.
            if (imageUrl != null) {
                Glide.with(itemView.getContext())
                        .load(imageUrl)
                        .apply(AppUtils.getRequestOptions())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView);
            } else {
                // With no URL the launcher icon is set directly.
                thumbnailView.setImageResource(R.mipmap.ic_launcher);
            }

            if (item.imageUrl2 != null && !item.imageUrl2.equals("") && !item.imageUrl2.equals("null"))
                imageUrl2 = item.imageUrl2;
            else if (item.fallbackImageUrl2 != null && !item.fallbackImageUrl2.equals("") && !item.fallbackImageUrl2.equals("null"))
                imageUrl2 = item.fallbackImageUrl2;
            else
                imageUrl2 = null;

            

            // Made visible again because a recycled holder may have hidden it on an earlier bind.
            if (imageUrl2 != null) {
                thumbnailView2.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(imageUrl2)
                        .apply(AppUtils.getRequestOptions())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView2);

            } else {
                // With no second URL the second view is hidden; the third is handled separately,
                // so it can still show while this one is gone.
                thumbnailView2.setVisibility(View.GONE);
            }

            if (item.imageUrl3 != null && !item.imageUrl3.equals("") && !item.imageUrl3.equals("null"))
                imageUrl3 = item.imageUrl3;
            else if (item.fallbackImageUrl3 != null && !item.fallbackImageUrl3.equals("") && !item.fallbackImageUrl3.equals("null"))
                imageUrl3 = item.fallbackImageUrl3;
            else
                imageUrl3 = null;

            

            if (imageUrl3 != null) {
                thumbnailView3.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(imageUrl3)
                        .apply(AppUtils.getRequestOptions())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView3);

                // Base width comes from a dimension resource, the TV variant when
                // MainActivity.isTv() is true.
                int thumbnailDim = (int) RadioTelveniaApplication
                        .getAppContext()
                        .getResources()
                        .getDimension(MainActivity.isTv() ?
                                R.dimen.planning_item_thumbnail_tv_dim :
                                R.dimen.planning_item_thumbnail_dim
                        );

                // three thumbnails shown: shrink each one
                int shrunkWidth = (int)(thumbnailDim * 0.67);

                // Widths are written into the existing layout params, so they stay on the recycled
                // view until the next bind overwrites them.
                thumbnailView.getLayoutParams().width = shrunkWidth;
                thumbnailView2.getLayoutParams().width = shrunkWidth;
                thumbnailView3.getLayoutParams().width = shrunkWidth;
                
            } else {
                int thumbnailDim = (int) RadioTelveniaApplication
                        .getAppContext()
                        .getResources()
                        .getDimension(MainActivity.isTv() ?
                                R.dimen.planning_item_thumbnail_tv_dim :
                                R.dimen.planning_item_thumbnail_dim
                        );

                // Restoring the full width undoes the narrowing a recycled holder may carry from a
                // row that had three images.
                thumbnailView.getLayoutParams().width = thumbnailDim;
                thumbnailView2.getLayoutParams().width = thumbnailDim;
                thumbnailView3.getLayoutParams().width = thumbnailDim;
                thumbnailView3.setVisibility(View.GONE);
            }


            titleView.setText(item.title);
            // hourText is preferred; otherwise the first five characters of time are shown, e.g.
            // "08:30:00" becomes "08:30".
            if (item.hourText != null && !item.hourText.equals(""))
                hourView.setText(item.hourText);
            else {
                try {
                    hourView.setText(item.time.substring(0, 5));
                } catch (StringIndexOutOfBoundsException ex) {
                    // When time is shorter than five characters substring throws, and the whole
                    // string is shown, e.g. "8:30".
                    hourView.setText(item.time);
                }
            }
        }

        @Override
        public String toString() {
            // Uses the item set by the most recent bind.
            return super.toString() + " '" + item.title + "'";
        }
    }
}
