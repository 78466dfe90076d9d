/*
 * Shows the podcasts of one category taken from a map passed in the fragment's arguments, with no
 * network request. onCreate rebuilds the map sorted by key and reads the category index.
 * refreshPodcasts finds the key at that position, copies its podcasts into the list the adapter
 * shows, and sets the header title from the key. Pull-to-refresh only repeats that copy from the
 * same map; onResume and onPause show or hide the activity's back button.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.DividerDecoration;
import adapters.PodcastAdapter;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import models.PodcastCategory;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PodcastListFragment2 extends Fragment {
    public static final String TAG = "PodcastListFragment2";
    private static final long cacheDuration = 60L * 1000L;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    private RadioTelveniaInterface listener;
    /**
     * onCreate can replace it with the list in "param3"; newInstance never sets that key.
     */
    private ArrayList<PodcastCategory> podcasts = new ArrayList<PodcastCategory>();
    private TreeMap<String, ArrayList<PodcastCategory>> categories;
    /**
     * Position of the wanted category among the map's keys in ascending order.
     */
    private Integer categoryIndex;
    private int spanCount = 1;
    private AppCompatTextView categoryTitleView;

    /**
     * The map goes under "param1" and the index under "param2"; onCreate reads both back.
     */
    public static PodcastListFragment2 newInstance(TreeMap<String, ArrayList<PodcastCategory>> categories, int categoryIndex) {
        PodcastListFragment2 fragment = new PodcastListFragment2();
        Bundle args = new Bundle();
        args.putSerializable("param1", categories);
        args.putInt("param2", categoryIndex);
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

    private void refreshPodcasts() {

        if (categories != null) {
            podcasts.clear();
            if (!categories.isEmpty() && categoryIndex != null) {
                // The index counts keys in sorted order: keys {"Music", "Podcast"} with index 0
                // give "Music". An index at or past the key count throws
                // ArrayIndexOutOfBoundsException.
                String key = (String) categories.keySet().toArray()[categoryIndex];
                podcasts.addAll(categories.get(key));
                // Keys equal to "Podcast", or to "default" in any case, leave the header with its
                // layout text.
                if (!key.equals("Podcast") && !key.equalsIgnoreCase("default")) {
                    categoryTitleView.setText(key);
                }
                // On the first call from onCreateView the adapter is still null, so this throws a
                // NullPointerException that is logged. The adapter created right after it is built
                // from the already filled list.
                try {
                    ((PodcastAdapter) adapter).setPodcasts(podcasts);
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        // On the first call swipeRefreshLayout is not yet assigned, so this does nothing.
        stopRefreshing();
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
            // Restored from a parcel, the map comes back as a HashMap, so it is sorted again.
            categories = new TreeMap<>((Map<String, ArrayList<PodcastCategory>>) getArguments().getSerializable("param1"));
            // Reads 0 when "param2" is absent.
            categoryIndex = getArguments().getInt("param2");
            if (getArguments().getSerializable("param3") != null) {
                podcasts = (ArrayList<PodcastCategory>) getArguments().getSerializable("param3");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        categoryTitleView = (AppCompatTextView) rootView.findViewById(R.id.podcast_list_category_title_textview);
        categoryTitleView.setTextColor(MainActivity.accentColor);

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        if (spanCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, spanCount);
        }

        // Must run after categoryTitleView is found, since refreshPodcasts writes to it, and
        // before the adapter is built, so the adapter starts with the copied podcasts.
        refreshPodcasts();
        adapter = new PodcastAdapter(podcasts, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns the copy from the map given at creation, so a pull never shows new data
                // from the network.
                refreshPodcasts();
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

        recyclerView.addItemDecoration(new DividerDecoration());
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
        AppCompatImageButton back = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        // On tablets the back button stays hidden; onPause hides it again on every device.
        if (!MainActivity.isTablet()) {
            back.setVisibility(View.VISIBLE);
        }
    }
}
