/*
 * Lists podcast categories in a swipe-to-refresh list or grid. It takes them either from a map
 * handed in through the arguments or from a JSON request to the section's url. Downloaded
 * categories sit in a static map with a static fetch time, shared by every instance, and the
 * response handler swaps that map and passes it to the adapter. When exactly one category exists,
 * the list is skipped and PodcastListFragment2 opens at once in the page that hosts this fragment.
 * onResume and onPause show and hide the activity's back button and set the title from the
 * section.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.PodcastCategory;

import adapters.DividerDecoration;
import adapters.PodcastCategoryAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PodcastCategoryFragment2 extends Fragment {

    public final static String TAG = "PodcastCategoryFragment2";

    private final static String ARG_PARAM1 = "param1", ARG_PARAM3 = "param3";
    /**
     * Static, like the categories map below, so the cache outlives a single fragment instance.
     * The handed-in categories belong to each instance.
     */
    private static Long lastFetchTime;

    private AppSettings section;
    /**
     * Reassigned by each parsed response and by onCreateView; the adapter only learns of a new map
     * through updateCategories.
     */
    private static TreeMap<String, ArrayList<PodcastCategory>> categories =
            new TreeMap<>();
    /**
     * Starts as an empty map and only onCreate changes it. An instance built with no arguments
     * therefore keeps an empty, non-null map, and loadCategories treats it as handed in.
     */
    private TreeMap<String, ArrayList<PodcastCategory>> pendingCategories =
            new TreeMap<>();

    private RadioTelveniaInterface listener;

    private View rootView;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 1 means a plain list, more means a grid; set in onCreateView.
     */
    private int columns = 1;
    private DividerDecoration decoration;

    private Response.Listener<JSONObject> responseListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // If parsing throws, the assignment never happens and the previous map stays.
                    try {
                        categories =
                                PodcastCategory.parseCategories(response);
                    }
                    catch (JSONException
                            | IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                    finally {

                        // few categories: no divider
                        if (decoration != null &&
                                categories.size() < PodcastCategoryAdapter.COLUMN_THRESHOLD)

                            recyclerView.removeItemDecoration(decoration);

                        hideRefreshing();
                    }
                    // show podcast first category contents
                    if (categories.size() == 1) {
                        showPodcastList();
                    }
                    else
                        try {
                            ((PodcastCategoryAdapter) adapter)
                                    .updateCategories(categories);
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        }
                }
            };

    private Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // getString needs the fragment attached and throws IllegalStateException
                    // otherwise, as when an error arrives after the fragment has left; the spinner
                    // still stops in finally.
                    try {
                        Log.d(TAG, getString(
                                R.string.connection_error_msg) + error.toString());
                    }
                    catch (NullPointerException
                            | IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    }
                    finally {
                        hideRefreshing();
                    }
                }
            };

    public PodcastCategoryFragment2() {

    }

    public static PodcastCategoryFragment2 newInstance(AppSettings section) {

        PodcastCategoryFragment2 fragment =
                new PodcastCategoryFragment2();
        Bundle args = new Bundle();
        // Stores the section whose url will be fetched.
        args.putSerializable(ARG_PARAM1, section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the given map without any request; section stays null, so the default podcast settings
     * and title apply.
     */
    public static PodcastCategoryFragment2 newInstanceWithCategories(
            TreeMap<String, ArrayList<PodcastCategory>> categories) {

        PodcastCategoryFragment2 fragment =
                new PodcastCategoryFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, categories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before onCreateView has set refreshLayout.
     */
    private void hideRefreshing() {
        if (refreshLayout != null) {
            try {
                refreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Chooses between handed-in categories, the in-memory cache and a fresh request. force is true
     * on pull-to-refresh and when a section was given, and it skips the cache. A request's result
     * reaches the adapter only through responseListener.
     */
    private void loadCategories(Boolean force) {

        // categories handed in as arguments: nothing to download
        if (pendingCategories != null) {

            // show podcast first category contents
            if (pendingCategories.size() == 1)
                showPodcastList();

            hideRefreshing();
            return;
        }

        // use a cache from memory?

        long now = SystemClock.uptimeMillis();
        // A fetch at uptime 100000 ms is reused by non-forced calls up to 400000 ms. uptimeMillis
        // stops during deep sleep, so sleep time does not age the cache.
        long maxCacheAge = 5 * 60 * 1000; // 5 minuti

        if (!categories.isEmpty() &&
                !force &&
                PodcastCategoryFragment2.lastFetchTime != null &&
                now <= PodcastCategoryFragment2.lastFetchTime + maxCacheAge) {

            // show podcast first category contents
            if (categories.size() == 1)
                showPodcastList();

            return;
        }

        // The time is stamped before the request, so a failed request still counts as a fetch; the
        // cache check also needs a non-empty map, so an empty one leads to a new request anyway.
        PodcastCategoryFragment2.lastFetchTime = now;

        // The section passed in wins; otherwise the application's podcast settings supply the url.
        AppSettings settings = section;

        if (settings == null) {
            settings = RadioTelveniaApplication.getInstance().getPodcastSettings();
        }

        // Without a section or url nothing is fetched, and a pull's spinner is stopped.
        if (settings == null || settings.url == null) {
            hideRefreshing();
            return;
        }

        String url = settings.url; //additional url;

        Log.d(TAG, "volleyGetPodcastCategories " +
                "GetUrl " + url);

        // show Refreshing?
        if (categories.isEmpty())
            refreshLayout.setRefreshing(true);

        RadioTelveniaApplication.requestJson(url, responseListener, errorListener);

    }

    /**
     * Opens PodcastListFragment2 at index 0, the first category. It goes inside the page this list
     * sits in: the podcast tab, otherwise the menu tab. Null and illegal-state failures are
     * logged and nothing is shown.
     */
    private void showPodcastList() {
        try {
            androidx.fragment.app.FragmentTransaction transaction;
            // show categories
            if (getParentFragment() instanceof PodcastHostFragment) {
                PodcastHostFragment parent =
                        (PodcastHostFragment) listener.getPageFragment(MainActivity.PODCAST_TAB);
                androidx.fragment.app.FragmentManager manager = parent.getChildFragmentManager();
                try {
                    // The top entry of the page's back stack is popped before the list is pushed,
                    // so the list takes its place instead of stacking over it.
                    manager.popBackStack();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                androidx.fragment.app.FragmentTransaction newTransaction = manager.beginTransaction();
                PodcastListFragment2 fragment =
                        PodcastListFragment2.newInstance(categories,
                                0);
                String stackName = PodcastListFragment2.TAG;
                transaction = newTransaction
                        .replace(R.id.podcast_wrapper_anchor, fragment, stackName)
                        .addToBackStack(stackName);
            }
            else {
                MenuWrapperFragment parent =
                        (MenuWrapperFragment) listener.getPageFragment(MainActivity.MENU_PAGE);
                androidx.fragment.app.FragmentManager manager = parent.getChildFragmentManager();
                try {
                    manager.popBackStack();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.toString());
                }
                androidx.fragment.app.FragmentTransaction newTransaction = manager.beginTransaction();
                PodcastListFragment2 fragment =
                        PodcastListFragment2.newInstance(categories,
                                0);
                String stackName = PodcastListFragment2.TAG;
                transaction = newTransaction
                        .replace(R.id.menu_wrapper_anchor, fragment, stackName)
                        .addToBackStack(stackName);
            }
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // as when a response arrives in the background; a plain commit would throw there.
            transaction.commitAllowingStateLoss();
        }
        catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // ARG_PARAM3 is absent for newInstance(section). In that case pendingCategories is
            // reset to null and the download path is used. Restored from a parcel, the map comes
            // back as a HashMap, so it is sorted again.
            section = (AppSettings) getArguments().getSerializable(ARG_PARAM1);

            Map<String, ArrayList<PodcastCategory>> handedIn = (Map<String, ArrayList<PodcastCategory>>)
                    getArguments().getSerializable(ARG_PARAM3);
            pendingCategories = handedIn == null ? null : new TreeMap<>(handedIn);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_podcast_category_list, container, false);

        // Set the adapter
        Context context = rootView.getContext();

        LinearLayoutManager layoutManager;

        // get app settings
        AppSettings settings = RadioTelveniaApplication.getInstance().getPodcastSettings();

        // Two columns for a grid layout off TV, or on any tablet; otherwise
        // MainActivity.columnCount. A phone with gridLayout gets 2, a TV that is not a tablet gets
        // columnCount, and 1 or less means a plain list.
        columns = (settings.gridLayout && !MainActivity.isTv()) || MainActivity.isTablet()
                ? 2
                : MainActivity.columnCount;

        if (columns <= 1)
            layoutManager = new LinearLayoutManager(context);

        else
            layoutManager = new GridLayoutManager(context, columns);

        decoration = new DividerDecoration();

        // Without handed-in categories a new empty map is taken, so the adapter starts empty while
        // the screens already open keep the map they show.
        if (pendingCategories == null) {
            categories = new TreeMap<>();
        } else {
            categories = pendingCategories;
        }

        adapter = new PodcastCategoryAdapter(categories, listener, columns);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.podcast_category_list_recycler_view);

        refreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories(
                        true);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setOrientation(
                LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(
                0);

        // set the adapter a little later
        new Handler().postDelayed(new Runnable() { @Override public void run() {

            recyclerView.setAdapter(adapter);

        }
        }, 50);


        // add decoration?
        if (!settings.gridLayout &&
                !MainActivity.isTv())
            recyclerView.addItemDecoration(decoration);

        // A handed-in section forces a fetch; otherwise the cache rules apply.
        loadCategories(section != null);

        // .. done
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // Hides the activity's shared back button while this screen is not in front; onResume
        // shows it again.
        super.onPause();
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton))
                .setVisibility(View.GONE);
    }

    @Override
    public void onResume() {

        super.onResume();

        AppCompatImageButton back = (AppCompatImageButton)
                getActivity().findViewById(R.id.back_imagebutton);
        // On TV the back button stays hidden.
        if (!MainActivity.isTv())
            back.setVisibility(View.VISIBLE);

        AppCompatTextView textViewTitle = (AppCompatTextView)
                getActivity().findViewById(R.id.main_textview_title);

        AppSettings section = this.section;

        // An empty title or the literal text "null" falls back to the generic podcast title, as
        // does a missing section.
        if (section != null && !section.title.equals("") && !section.title.equals("null")) {
            textViewTitle.setText(section.title);
        } else textViewTitle.setText(R.string.podcast);
    }
}
