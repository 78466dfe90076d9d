/*
 * Shows a list of frequencies fetched as JSON from the URL in the application's frequency
 * settings. onCreateView builds a linear or grid list from MainActivity.columnCount, gives
 * FrequencyAdapter the instance's frequencies list, and then calls loadFrequencies. The Volley
 * success callback refills that list and passes it to the adapter. Both callbacks end the
 * pull-to-refresh spinner. A static lastRequestTime, shared by every instance, limits fetches to
 * one per minute while the list holds data, unless the user pulls to refresh; onResume and onPause
 * show or hide the activity's back button and set the toolbar title.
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
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.DividerDecoration;
import adapters.FrequencyAdapter;

import app.interfaces.RadioTelveniaInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.Frequency;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyFragment extends Fragment {

    public static final String TAG = "FrequencyFragment";
    /**
     * Holds the SystemClock.uptimeMillis() value of the last fetch start and stays null until the
     * first fetch. Being static, it carries over to new instances, but a new instance's empty list
     * still forces a fetch.
     */
    public static Long lastRequestTime;
    View rootView;
    private String feedUrl;
    private String feedTitle;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    private RadioTelveniaInterface listener;
    /**
     * Passed to the adapter in onCreateView and later cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Frequency> frequencies = new ArrayList<Frequency>();
    private int spanCount = 1;
    private Response.Listener<JSONObject> frequenciesCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The list is cleared before parsing, so if parseFrequencies throws, addAll never
                // runs and the adapter below receives an empty list.
                frequencies.clear();
                frequencies.addAll(Frequency.parseFrequencies(response));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            } finally {
                // In finally so the spinner stops whether or not the JSON parsed.
                stopRefreshing();
            }
            // With a null adapter the call throws NullPointerException, which is logged instead of
            // escaping the Volley callback.
            try {
                ((FrequencyAdapter) adapter).setFrequencies(frequencies);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    private Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // getString throws IllegalStateException once the fragment is detached.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            } catch (NullPointerException | IllegalStateException e) {
                Log.e(TAG, e.toString());
            } finally {
                // The spinner is stopped even when building the log message fails.
                stopRefreshing();
            }
        }
    };

    /**
     * No arguments are set, so onCreate finds getArguments() null and feedUrl and feedTitle stay
     * null.
     */
    public static FrequencyFragment newInstance() {
        FrequencyFragment fragment = new FrequencyFragment();
        return fragment;
    }

    /**
     * Does nothing until onCreateView has assigned swipeRefreshLayout, so either callback may call
     * it at any time.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void loadFrequencies() {
        fetchFrequencies(false);
    }

    /**
     * With refresh false and a non-empty list, a fetch at 10,000 ms makes a call at 70,000 return
     * early (70,000 <= 70,000), while one at 70,001 sends a new request.
     */
    private void fetchFrequencies(Boolean refresh) {
        long currentUptimeMillis = SystemClock.uptimeMillis();
        // cached frequencies are reused for one minute unless a refresh is forced
        if (!frequencies.isEmpty() && !refresh && lastRequestTime != null && currentUptimeMillis <= lastRequestTime + 60000L) {
            return;
        }
        // The time is stamped before the URL check, so the one-minute window restarts even when no
        // request goes out.
        lastRequestTime = currentUptimeMillis;
        AppSettings settings = RadioTelveniaApplication.getInstance().getFrequencySettings();
        if (settings != null && settings.url != null) {
            Log.d(TAG, "GetUrl " + settings.url);
            // The result arrives later in frequenciesCallback or errorCallback, not in this
            // method.
            RadioTelveniaApplication.requestJson(settings.url, frequenciesCallback, errorCallback);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface; any other host makes attach
        // fail with a RuntimeException.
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
            feedUrl = getArguments().getString("param1");
            feedTitle = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frequence, container, false);

        AppCompatImageView headerLogoImageView = (AppCompatImageView) rootView.findViewById(R.id.frequence_radio_logo_image_view);
        headerLogoImageView.setImageBitmap(RadioTelveniaApplication.getInstance().getRadioLogo());

        Context context = rootView.getContext();
        LinearLayoutManager layoutManager;
        // The column count comes from MainActivity.columnCount. A value of 1 or less gives a
        // single-column list.
        if (MainActivity.columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, MainActivity.columnCount);
        }

        // Built before the first fetch, so the success callback already finds a non-null adapter
        // to update.
        adapter = new FrequencyAdapter(frequencies, listener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.frequence_list_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frequence_list_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always passes refresh true, which skips the one-minute cache check.
                fetchFrequencies(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Applied after the manager is set on the RecyclerView; a GridLayoutManager also takes
        // this vertical orientation.
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        layoutManager.scrollToPosition(0);

        Handler handler = new Handler();
        // The adapter is attached 150 ms later on the thread that runs onCreateView. Data that
        // arrives earlier is already in the list the adapter holds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 150);

        recyclerView.addItemDecoration(new DividerDecoration());

        loadFrequencies();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference after detach; the adapter keeps whatever listener it got at
        // creation.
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
        AppCompatTextView titleView = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(R.string.frequencies);
    }
}
