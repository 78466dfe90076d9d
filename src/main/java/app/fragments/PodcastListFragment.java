/*
 * Shows the songs of one category, picked by position from a category map, as a list with
 * dividers. Every category except "charts" gets a title header. newInstance stores the map and
 * index, and onCreate copies the map and reads the index. onCreateView styles the title view,
 * fills podcastItems through updateList, then builds PodcastAdapter over that list and attaches it
 * 50 ms later. Pull-to-refresh only reruns updateList. onResume shows the back button on phones,
 * and only when the map holds more than one category.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import adapters.DividerDecoration;
import adapters.PodcastAdapter;

import models.SongItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PodcastListFragment extends Fragment {

    // the fragment initialization parameters
    public static final String TAG = "PodcastListFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final long REFRESH_INTERVAL_MS = 60L * 1000;

    private ArrayList<SongItem> podcastItems = new ArrayList<>();
    private LinkedHashMap<String, ArrayList<SongItem>> categoryMap;
    private Integer categoryIndex;

    private RadioTelveniaInterface listener;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView categoryTitleView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Never changed in this class, so the layout is always a single-column list.
     */
    private int columnCount = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryMap Parameter 1.
     * @param categoryIndex Parameter 2.
     * @return A new instance of fragment PodcastListFragment.
     */
    public static PodcastListFragment newInstance(LinkedHashMap<String, ArrayList<SongItem>> categoryMap, int categoryIndex) {
        PodcastListFragment fragment = new PodcastListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, categoryMap);
        args.putInt(ARG_PARAM2, categoryIndex);

        fragment.setArguments(args);
        return fragment;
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

    private void updateList(){
        // Hidden first so the header stays hidden when the map is null or empty or the index is
        // null.
        rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.GONE);

        if(categoryMap != null) {
            podcastItems.clear();
            if (!categoryMap.isEmpty() && categoryIndex != null) {
                // Picks a key by its position in the map's iteration order. For keys "charts" then
                // "Rock", index 1 gives "Rock" and shows it as the header. The index must lie in
                // 0..size-1, or the array access throws.
                String category = (String) categoryMap.keySet().toArray()[categoryIndex];
                podcastItems.addAll(categoryMap.get(category));
                if(!category.equals("charts")){
                    rootView.findViewById(R.id.podcast_list_category_title_layout).setVisibility(View.VISIBLE);

                    // categoryTitleView is set in onCreateView before the first updateList, which
                    // is required because this line uses it.
                    categoryTitleView.setText(category);
                }

                Log.d(TAG,"updateChartListFromMap "+categoryMap.keySet().toArray()[categoryIndex]+" "+categoryIndex);
            }
        }
        // Runs on every path, so a pull-to-refresh spinner is always cleared.
        stopRefreshing();
    }

    public PodcastListFragment() {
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
            // Restored from a parcel, the map comes back as a HashMap, which is copied.
            categoryMap = new LinkedHashMap<>((Map<String, ArrayList<SongItem>>) getArguments().getSerializable(ARG_PARAM1));
            categoryIndex = getArguments().getInt(ARG_PARAM2);

            if(getArguments().getSerializable(ARG_PARAM3) != null)
                podcastItems = (ArrayList<SongItem>)getArguments().getSerializable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        categoryTitleView = rootView.findViewById(R.id.podcast_list_category_title_textview);
        // The title text view uses the accent color; its text is set later in updateList.
        categoryTitleView.setTextColor(MainActivity.accentColor);

        // Set the adapter
        Context context = rootView.getContext();
        LinearLayoutManager mLayoutManager;

        if (columnCount <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            mLayoutManager = new GridLayoutManager(context, columnCount);
        }

        // This call does not touch the adapter; it only refills podcastItems, which is then handed
        // to PodcastAdapter below.
        updateList();

        adapter = new PodcastAdapter(podcastItems, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.podcast_list_recycler_view);

        swipeRefreshLayout = rootView.findViewById(R.id.podcast_list_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        // The RecyclerView has no adapter until 50 ms after onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Unlike the other list fragments, dividers are added here in every case.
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
        ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on each resume, including returns from other screens.
        RadioTelveniaApplication.logEvent("CHARTS_display");

        // With more than one category, show the back button
        if(categoryMap.size() > 1){
            AppCompatImageButton backButton = ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton));

            if(!MainActivity.isTablet()) backButton.setVisibility(View.VISIBLE);
        }
    }
}
