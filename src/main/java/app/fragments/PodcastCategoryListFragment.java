/*
 * Loads the video podcast categories as JSON and shows them in a list or grid. When exactly one
 * category exists, it opens that category directly instead. The categories live in a static
 * TreeMap shared by all instances, together with the uptime of the last request, so a new instance
 * within five minutes reuses the cache without requesting. onCreateView builds the layout and an
 * adapter over the cache and then calls loadData, and fetchCategories decides whether to send a
 * request. The Volley response listener replaces the cache and then either updates the adapter or
 * opens PodcastListFragment2 through showCategoryFragment. Pull-to-refresh forces a request.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import adapters.DividerDecoration;
import adapters.PodcastCategoryAdapter;

import models.AppSettings;
import models.PodcastCategory;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PodcastCategoryListFragment extends Fragment {

    // the fragment initialization parameters
    public static final String TAG = "PodcastCategoryListFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so it outlives any one fragment; each successful parse replaces the whole map.
     */
    private static TreeMap<String, ArrayList<PodcastCategory>> categoryCache = new TreeMap<>();
    /**
     * SystemClock.uptimeMillis() at the last request attempt; null until the first fetch in this
     * process.
     */
    private static Long lastLoadTime;
    private String podcastType;
    private String podcastOption;
    private View rootView;
    private RadioTelveniaInterface listener;
    private RecyclerView.Adapter adapter;
    private int columnCount = 1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PodcastCategoryListFragment.
     */
    public static PodcastCategoryListFragment newInstance() {
        return new PodcastCategoryListFragment();
    }

    /**
     * On a parse failure categoryCache keeps its previous contents, and the branch below still
     * acts on them. The finally block clears the spinner before the views are updated.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {

                categoryCache = PodcastCategory.parseCategories(response);

            } catch (JSONException | IllegalStateException e) {
                // Couldn't parse the returned JSON response.
                Log.e(TAG,e.toString());
            } finally{
                // update views
                stopRefreshing();
            }



            // Exactly one category skips the category list and opens that category; zero or
            // several categories go to the adapter.
            if(categoryCache.size() == 1){
                showCategoryFragment();
            }else {

                try {
                    ((PodcastCategoryAdapter) adapter).updateCategories(categoryCache);
                }catch(NullPointerException e){
                    Log.e(TAG,e.toString());
                }
            }
        }
    };

    /**
     * Fragment.getString needs an attached fragment and throws IllegalStateException otherwise, so
     * the catch covers an error arriving after detach. The cache is left unchanged on error.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                Log.d(TAG,getString(R.string.connection_error_msg)+error.toString());
            }catch(NullPointerException | IllegalStateException e){
                Log.e(TAG,e.toString());
            }finally{
                // update views
                stopRefreshing();
            }
        }
    };

    private void loadData(){

        // A non-forced fetch, which does nothing unless the cache is empty or older than five
        // minutes.
        fetchCategories(false);

    }

    private void fetchCategories(Boolean force){
        // For example, after a load at uptime 1,000,000 ms, a call at 1,200,000 reuses the cache
        // because 1,200,000 is not above 1,300,000; a call at 1,300,001 reloads.
        long timestamp = SystemClock.uptimeMillis();

        // reload when empty, forced, never loaded or older than five minutes
        if(categoryCache.isEmpty() || force || (lastLoadTime == null || timestamp > lastLoadTime + 300000L) ) {

            // Set before any request is sent, so the five-minute window counts from the attempt. A
            // failed request or a missing URL still counts as a load, and only an empty cache or a
            // forced call retries sooner.
            lastLoadTime = timestamp;


            AppSettings appSettings = RadioTelveniaApplication.getInstance().getAppSettings();

            if (appSettings != null && appSettings.videoPodcastUrl != null) {


                Log.d(TAG, "GetUrl " + appSettings.videoPodcastUrl);

                // The spinner appears only when nothing is cached to show. swipeRefreshLayout must
                // already be assigned, which is why onCreateView calls loadData after looking it
                // up.
                if(categoryCache.isEmpty())swipeRefreshLayout.setRefreshing(true);

                // Asynchronous: the result arrives later through responseListener or
                // errorListener.
                RadioTelveniaApplication.requestJson(appSettings.videoPodcastUrl, responseListener, errorListener);


            }
        }else{
            // A fresh cache with a single category opens it directly without any request.
            if(categoryCache.size() == 1){
                showCategoryFragment();
            }
        }
    }

    /**
     * Opens category index 0 as PodcastListFragment2 inside the menu wrapper's child fragment
     * manager. listener is null after onDetach, and the resulting NullPointerException is only
     * logged.
     */
    private void showCategoryFragment(){

        try{


            // The page fragment at MENU_PAGE must be a MenuWrapperFragment; any other type throws
            // ClassCastException, which is not caught here.
            MenuWrapperFragment wrapperFragment = (MenuWrapperFragment) listener.getPageFragment(MainActivity.MENU_PAGE);

            FragmentManager fm = wrapperFragment.getChildFragmentManager();

            try {
                // popBackStack throws IllegalStateException once the manager's state has been
                // saved. That case is logged, and the transaction below still runs.
                fm.popBackStack();
            }catch (IllegalStateException e) {
                Log.e(TAG,e.toString());
            }

            FragmentTransaction ft = fm.beginTransaction();

            // Passes the whole cache with index 0, which is its only category on both paths that
            // lead here.
            PodcastListFragment2 fragment = PodcastListFragment2.newInstance(categoryCache, 0);

            ft.replace(R.id.menu_wrapper_anchor, fragment, PodcastListFragment2.TAG)
                    .addToBackStack(PodcastListFragment2.TAG)
                    .commit();

        }catch(NullPointerException e){
            Log.e(TAG,e.toString());
        }

    }

    private void stopRefreshing(){
        // update views
        if(swipeRefreshLayout != null)
            try{
                swipeRefreshLayout.setRefreshing(false);
            }catch(NullPointerException e){
                Log.e(TAG,e.toString());
            }
    }

    public PodcastCategoryListFragment() {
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
            podcastType = getArguments().getString(ARG_PARAM1);
            podcastOption = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_category_list, container, false);

        // Set the adapter
        Context context = rootView.getContext();
        LinearLayoutManager mLayoutManager;

        AppSettings appSettings = RadioTelveniaApplication.getInstance().getAppSettings();
        // appSettings must be non-null here, unlike in fetchCategories. The grid setting gives 2
        // columns on phones; otherwise the column count comes from MainActivity.columnCount.
        columnCount =( appSettings.videoPodcastGrid && !MainActivity.isTablet()) ? 2 : MainActivity.columnCount;

        if (columnCount <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, columnCount);
        }

        // The adapter starts over the static cache map, which may be empty until the response
        // arrives.
        adapter = new PodcastCategoryAdapter(categoryCache, listener, columnCount);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_category_list_recycler_view);

        swipeRefreshLayout = rootView.findViewById(R.id.podcast_category_list_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A forced fetch ignores the cache age and always sends a request when a URL is
                // configured.
                fetchCategories(true);
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Dividers appear only in the single-column phone list, not in a grid or on tablets.
        if(!appSettings.videoPodcastGrid && !MainActivity.isTablet()) recyclerView.addItemDecoration(new DividerDecoration());

        // Must come after swipeRefreshLayout is assigned, because fetchCategories may call
        // setRefreshing on it.
        loadData();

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
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        RadioTelveniaApplication.logEvent("PODCAST_video_display");

        AppCompatImageButton backButton = ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton));

        if(!MainActivity.isTablet()) backButton.setVisibility(View.VISIBLE);

        ((AppCompatTextView) getActivity()
                .findViewById(R.id.main_textview_title))
                .setText(R.string.video_podcast);
    }
}
