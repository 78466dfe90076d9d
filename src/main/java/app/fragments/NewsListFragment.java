/*
 * Shows the news items of one category, picked by position from a sorted category map, in a
 * RecyclerView. Categories other than "News" also get a title header. newInstance packs the map,
 * index and type into the arguments and onCreate unpacks them. onCreateView builds a one-column
 * list, or a four-column grid on tablets, fills the shared item list through updateList, and
 * attaches the adapter 50 ms later. Pull-to-refresh only reruns updateList on the same arguments;
 * it fetches nothing new. onResume and onPause show and hide the activity's back button, which
 * appears on phones only.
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
import adapters.NewsAdapter;

import models.NewsItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NewsListFragment extends Fragment {

    // the fragment initialization parameters
    public static final String TAG = "NewsListFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final long REFRESH_INTERVAL_MS = 60L * 1000;

    /**
     * Starts at 1 and is set to 4 on tablets in onCreateView; any value above 1 selects a grid
     * layout.
     */
    private int columnCount = 1;
    private String newsType;
    /**
     * This one list instance goes to NewsAdapter in onCreateView, and updateList clears and
     * refills it in place instead of replacing it.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    /**
     * Its keys iterate in sorted order, and categoryIndex is a position in that order, not a key.
     */
    private TreeMap<String, ArrayList<NewsItem>> categoryMap;
    private Integer categoryIndex;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RadioTelveniaInterface listener;
    private RecyclerView.Adapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryMap news items by category.
     * @param categoryIndex index of the category to show.
     * @param type news type.
     * @return A new instance of fragment NewsListFragment.
     */
    public static NewsListFragment newInstance(TreeMap<String, ArrayList<NewsItem>> categoryMap, int categoryIndex, String type) {
        NewsListFragment fragment = new NewsListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, categoryMap);
        args.putInt(ARG_PARAM2, categoryIndex);
        args.putString(ARG_PARAM3, type);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The null check matters on first creation: updateList runs before onCreateView has looked up
     * swipeRefreshLayout, so that first call does nothing.
     */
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
        // Hidden first so the header stays hidden when the map is null or empty.
        rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.GONE);
        if(categoryMap != null) {
            newsItems.clear();
            if (!categoryMap.isEmpty() && newsItems != null) {
                // Picks a key by its position among the sorted keys. With keys "Events", "News"
                // and "Sports", index 1 gives "News", so no header is shown. categoryIndex must
                // lie in 0..size-1, or the array access throws.
                String category = (String) categoryMap.keySet().toArray()[categoryIndex];
                newsItems.addAll(categoryMap.get(category));
                if(!category.equals("News")){
                    rootView.findViewById(R.id.news_list_category_title_layout).setVisibility(View.VISIBLE);

                    AppCompatTextView titleView = rootView.findViewById(R.id.news_list_category_title_textview);

                    titleView.setText(category);
                    titleView.setTextColor(MainActivity.accentColor);
                }
                try {
                    ((NewsAdapter) adapter).updateItems(newsItems);
                }catch(NullPointerException e){
                    Log.e(TAG,e.toString());
                }
            }
        }
        // Runs on every path, including a null or empty map, so a pull-to-refresh spinner is
        // always cleared.
        stopRefreshing();
    }

    public NewsListFragment() {
    }

    /**
     * The hosting activity must implement RadioTelveniaInterface, or attaching fails. listener is
     * cleared again in onDetach.
     */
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
        // Without arguments categoryMap stays null, and updateList then shows an empty list with
        // no header.
        if (getArguments() != null) {
            // Restored from a parcel, the map comes back as a HashMap, so it is sorted again.
            categoryMap = new TreeMap<>((Map<String, ArrayList<NewsItem>>) getArguments().getSerializable(ARG_PARAM1));
            categoryIndex = getArguments().getInt(ARG_PARAM2);
            newsType = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        // Set the adapter
        Context context = rootView.getContext();
        LinearLayoutManager mLayoutManager;

        // Phones keep the default of 1 and get a plain vertical list.
        if (MainActivity.isTablet())
            columnCount = 4;

        if (columnCount <= 1) {
            mLayoutManager = new LinearLayoutManager(context);
        } else {
            // GridLayoutManager extends LinearLayoutManager, so one variable holds either kind,
            // and the orientation and scroll calls below apply to both.
            mLayoutManager = new GridLayoutManager(context, columnCount);
        }

        // Created before updateList so that updateList's call on adapter finds it set.
        adapter = new NewsAdapter(newsItems, listener, newsType);

        // Fills newsItems and the header before the view is returned.
        updateList();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list_recycler_view);

        swipeRefreshLayout = rootView.findViewById(R.id.news_list_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        // The RecyclerView has no adapter until this runnable runs, 50 ms after onCreateView, on
        // the thread that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Only the "event" type gets divider lines between rows.
        if (newsType != null && newsType.equals("event"))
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

        RadioTelveniaApplication.logEvent("NEWS_display_list");

        AppCompatImageButton backButton = ((AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton));

        // Tablets never show the back button for this list.
        if(!MainActivity.isTablet()) backButton.setVisibility(View.VISIBLE);

    }
}
