/*
 * Loads podcast categories as JSON into a map sorted by key and either lists them or, when exactly
 * one category comes back, opens PodcastListFragment2 directly in the menu page's child fragment
 * manager. The map and lastRequestTime are static, so cached data and the five-minute limit are
 * shared across instances, although onCreateView clears the map each time. loadCategories requests
 * the URL of the category passed to newInstance, or the app settings' URL when there is none.
 * categoriesCallback then swaps in the parsed map, removes dividers for short results, stops the
 * spinner and updates the adapter; onResume logs a display event and sets the title after a delay.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.PodcastCategoryAdapter;
import adapters.DividerDecoration;

import app.interfaces.RadioTelveniaInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.PodcastCategory;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCategoryFragment extends Fragment {
    public static final String TAG = "PodcastCategoryFragment";
    /**
     * Uptime in milliseconds of the last request start, shared by all instances and null until the
     * first load.
     */
    private static Long lastRequestTime;
    /**
     * Keys are kept in ascending string order, and PodcastListFragment2 picks a category by its
     * position in that order. The success callback replaces the whole map, while onCreateView
     * clears it.
     */
    private static TreeMap<String, ArrayList<PodcastCategory>> categories = new TreeMap<String, ArrayList<PodcastCategory>>();
    private View rootView;
    private RadioTelveniaInterface listener;
    private AppSettings category;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    /**
     * Kept in a field so the success callback can remove the same decoration object it added.
     */
    private DividerDecoration itemDecoration;
    /**
     * Raised to 2 in onCreateView when the carousel is enabled, which switches to a two-column
     * grid.
     */
    private int spanCount = 1;
    private Response.Listener<JSONObject> categoriesCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // If parsing throws, the assignment is skipped and categories keeps its previous
                // map, which the code below then uses.
                categories = PodcastCategory.parseCategories(response);
            } catch (JSONException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // too few categories to need dividers
                if (itemDecoration != null && categories.size() < PodcastCategoryAdapter.COLUMN_THRESHOLD) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
                stopRefreshing();
            }
            // Exactly one category opens its podcast list right away; for example, a response
            // holding only the key "Podcast" opens PodcastListFragment2 at index 0. Zero or
            // several categories go to the adapter instead.
            if (categories.size() == 1) {
                showPodcastList();
            } else {
                try {
                    ((PodcastCategoryAdapter) adapter).updateCategories(categories);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    };
    private Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            try {
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };

    /**
     * The category is stored under "param1" and read back in onCreate. A null category makes loads
     * use the app settings' URL without a forced refresh.
     */
    public static PodcastCategoryFragment newInstance(AppSettings category) {
        PodcastCategoryFragment fragment = new PodcastCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", category);
        fragment.setArguments(args);
        return fragment;
    }

    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

    }

    /**
     * Even on the cached path, a single category still redirects to its podcast list. Example:
     * with a request at 1,000 ms, a call at 301,000 ms reuses the cache (equal counts as within
     * the limit), while one at 301,001 ms fetches again.
     */
    private void loadCategories(Boolean refresh) {
        long now = SystemClock.uptimeMillis();
        // cached categories are reused for five minutes unless a refresh is forced
        if (!categories.isEmpty() && !refresh && lastRequestTime != null && now <= lastRequestTime + 300000L) {
            if (categories.size() == 1) {
                showPodcastList();
            }
            return;
        }
        lastRequestTime = now;
        AppSettings settings = category != null ? category : RadioTelveniaApplication.getInstance().getAppSettings();
        if (settings != null && settings.url != null) {
            Log.d(TAG, "GetUrl " + settings.url);
            // The spinner is started here only when there is nothing to show; a pull to refresh
            // has already shown its own spinner.
            if (categories.isEmpty()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            RadioTelveniaApplication.requestJson(settings.url, categoriesCallback, errorCallback);
        }
    }

    /**
     * Gets the menu page through the listener, pops the top entry of its child back stack, then
     * puts a PodcastListFragment2 for category index 0 in the anchor and records it under that
     * fragment's TAG. commitAllowingStateLoss lets the change go through after state is saved, at
     * the cost of losing it on restore. A null listener after detach ends in a caught
     * NullPointerException.
     */
    private void showPodcastList() {
        try {
            MenuWrapperFragment menuWrapperFragment = (MenuWrapperFragment) listener.getPageFragment(MainActivity.MENU_PAGE);
            FragmentManager fragmentManager = menuWrapperFragment.getChildFragmentManager();
            try {
                fragmentManager.popBackStack();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.menu_wrapper_anchor, PodcastListFragment2.newInstance(categories, 0), PodcastListFragment2.TAG)
                    .addToBackStack(PodcastListFragment2.TAG)
                    .commitAllowingStateLoss();
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the arguments lack "param1", which selects the app settings' URL.
            category = (AppSettings) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);
        Context context = rootView.getContext();

        AppSettings settings = RadioTelveniaApplication.getInstance().getAppSettings();
        // Carousel mode uses two columns and, further down, no dividers.
        if (settings.carouselEnabled) {
            spanCount = 2;
        }
        LinearLayoutManager layoutManager;
        if (spanCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, spanCount);
        }
        itemDecoration = new DividerDecoration();
        // Emptying the shared map means the loadCategories call below never takes the cached
        // branch, so it sends a request whenever a URL is set.
        categories.clear();
        // The adapter gets the current map object; because the callback later assigns a new map to
        // the static field, updateCategories passes the new one.
        adapter = new PodcastCategoryAdapter(categories, listener, spanCount);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        layoutManager.scrollToPosition(0);
        Handler handler = new Handler();
        // The adapter is attached 50 ms later on the thread that runs onCreateView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);
        if (!settings.carouselEnabled) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // A refresh is forced when a specific category was passed in.
        loadCategories(category != null);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton back = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        back.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        RadioTelveniaApplication.logEvent("PODCAST_display");
        AppCompatImageButton back = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        if (!MainActivity.isTablet()) {
            back.setVisibility(View.VISIBLE);
        }
        final AppCompatTextView titleView = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs 200 ms later on the main thread. The category's own title is used unless it is
        // empty or the literal text "null"; otherwise the string resource is used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (category != null && !category.title.equals("") && !category.title.equals("null")) {
                    titleView.setText(category.title);
                } else {
                    titleView.setText(R.string.podcast);
                }
            }
        }, 200);
    }
}
