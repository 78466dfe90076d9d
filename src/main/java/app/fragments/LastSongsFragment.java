/*
 * Shows recently played songs, as a list or a grid, from JSON fetched at the configured API URL.
 * fetchSongs throttles requests: while songs are cached and the last request started less than
 * refreshIntervalMs ago it does nothing, unless pull-to-refresh forces it. Volley responses go to
 * songsListener, which refills the songs list and pushes it into the SongAdapter. Both the success
 * and error listeners stop the refresh spinner. songs, adapter and lastFetchTime are static, so
 * every instance of this fragment shares them. onResume and onPause show and hide the activity's
 * back button and set the title.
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

import adapters.DividerDecoration;
import adapters.SongAdapter;

import models.AppSettings;
import models.SongItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LastSongsFragment extends Fragment {
    public static final String TAG = "LastSongsFragment";
    
    private String firstArg;
    private String secondArg;

    private RadioTelveniaInterface listener;

    /**
     * Static and replaced on each onCreateView. songsListener casts it to SongAdapter, and a null
     * adapter is caught there.
     */
    private static RecyclerView.Adapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private  int pageNumber = 1;

    /**
     * One static list shared by the adapter and songsListener, refilled in place rather than
     * replaced.
     */
    private static ArrayList<SongItem> songs = new ArrayList<>();

    /**
     * Records SystemClock.uptimeMillis() when a request is started, not when a response arrives;
     * null until the first fetch.
     */
    public static Long lastFetchTime;

    /**
     * 60 × 1000 = 60,000 ms, one minute.
     */
    private static final long refreshIntervalMs = 60 * 1000L;


    public LastSongsFragment() {
        // Required empty public constructor
    }

    public static LastSongsFragment newInstance() {
        return new LastSongsFragment();
    }

    /**
     * The list is cleared before parsing, so a JSONException leaves it empty, and setItems still
     * runs, showing an empty list. finally stops the spinner whether parsing succeeds or fails.
     */
    private Response.Listener<JSONObject> songsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                songs.clear();
                songs.addAll(SongItem.parseSongs(response));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
            try {
                ((SongAdapter) adapter).setItems(songs);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Does nothing before onCreateView has found the SwipeRefreshLayout.
     */
    private void stopRefreshing() {
        if (swipeRefresh != null) {
            try {
                swipeRefresh.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            try {
                // getString needs the fragment attached. If a response arrives after detach, the
                // IllegalStateException is caught and the spinner is still stopped.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                stopRefreshing();
            }
        }
    };

    private void loadSongs() {
        fetchSongs(false);
    }

    /**
     * Example: songs cached, lastFetchTime 10,000, now 65,000, and 65,000 <= 70,000 returns early;
     * at 70,001 a request is made. lastFetchTime is updated even when no API URL is configured, so
     * that case also waits a full interval.
     */
    private void fetchSongs(final Boolean forceRefresh) {
        final Long now = SystemClock.uptimeMillis();
        if (!songs.isEmpty() && !forceRefresh) {
            if (lastFetchTime != null && now <= (lastFetchTime + refreshIntervalMs))
                return;
        }
        lastFetchTime = now;

        // Without apiSettings or its apiUrl no request is sent, and the spinner is left as it is.
        final AppSettings apiSettings = RadioTelveniaApplication.getConfig().getApiSettings();
        if (apiSettings != null && apiSettings.apiUrl != null) {
            Log.d(TAG, "GetUrl " + apiSettings.apiUrl);
            RadioTelveniaApplication.requestJson(apiSettings.apiUrl, songsListener, errorListener);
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
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_last_song_list, container, false);

        // Pick a list or a grid layout
        Context context = rootView.getContext();
        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either kind.
        LinearLayoutManager layoutManager;
        // A columnCount value of 0 or 1 gives a single-column list. Larger values give a grid with
        // that many columns.
        if (MainActivity.columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, MainActivity.columnCount);
        }

        // Because the shared list is emptied here, the cache check in fetchSongs never applies to
        // this call, and every new view triggers a request.
        songs.clear();

        loadSongs();
        // Without API settings nothing is fetched, and the list shows no covers.
        AppSettings apiSettings = RadioTelveniaApplication.getConfig().getApiSettings();
        // The third argument is true only when apiSettings and apiUrl exist and the URL does not
        // start with the fixed prefix shown.
        adapter = new SongAdapter(songs, listener, apiSettings != null && apiSettings.apiUrl != null && !apiSettings.apiUrl.startsWith("https://api.radio-backend.example"), false);

        recyclerView = rootView.findViewById(R.id.last_song_list_recycler_view);
        swipeRefresh = rootView.findViewById(R.id.last_song_list_swipe_refresh_layout);
        // Pull-to-refresh passes true, so it skips the one-minute throttle.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSongs(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The orientation is set on the same manager object after attaching it; both manager kinds
        // scroll vertically here.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        // attach the adapter to the recycler view with a little delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread about 50 ms after onCreateView, reading the recyclerView
                // field at that moment.
                recyclerView.setAdapter(adapter);
            }
        }, 50);

        // Each onCreateView builds a new RecyclerView, so the divider is added once per view.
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
        // getActivity() must be non-null. The back button is hidden whenever this screen pauses.
        final AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioTelveniaApplication.logEvent("LASTSONGS_display");
        final AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // On TV the back button stays hidden; elsewhere it appears while this screen is in front.
        if (!MainActivity.isTv()) {
            backButton.setVisibility(View.VISIBLE);
        }
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(R.string.last_songs);
    }
}
