/*
 * Lists the planning of one day, the day id read from PlanningState in onCreate. The first view
 * requests the planning feed, and the callback refills the shared items list in place with the
 * shows of that day, hands it to PlanningSelection while resumed, and updates the adapter. items
 * is a single final list, used by every adapter this fragment builds and by PlanningSelection, so
 * all of them see the same show objects. The host must be the activity, and it is dropped on
 * detach.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PlanningAdapter;

import app.interfaces.RadioTelveniaInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.PlanningItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The planning of the day on air when the fragment was created: loads the planning section's feed
 * once and lists that day's shows through PlanningAdapter. A view rebuilt later (back from a
 * show's detail) lists the same shows, so the adapter's on-air show stays one of them.
 */
public class PlanningFragment extends Fragment {

    public static final String TAG = "PlanningFragment";

    /**
     * Refilled in place and never replaced, so the adapter and PlanningSelection hold the very
     * same list and objects.
     */
    private final ArrayList<PlanningItem> items = new ArrayList<>();
    /**
     * Fixed for the life of the fragment; a later change of day in PlanningState does not change
     * which day this fragment lists.
     */
    private String currentId;
    private PlanningAdapter adapter;
    private RadioTelveniaInterface host;

    private final Response.Listener<JSONObject> planningCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Cleared before parsing, so if parsing fails the list stays empty and the adapter
                // shows no rows.
                items.clear();
                for (PlanningItem item : PlanningItem.parsePlanning(response)) {
                    // Only shows whose day equals currentId are kept; with currentId "b", a show
                    // of day "a" is dropped.
                    if (currentId.equals(item.day)) {
                        items.add(item);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            // While not resumed, PlanningSelection is left alone; onResume hands it the list
            // later.
            if (isResumed()) {
                PlanningSelection.setItems(items);
            }
            // The adapter is updated even when the fragment is not resumed. It is the adapter of
            // the latest view.
            adapter.updateItems(items, currentId);
        }
    };

    private final Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, error.toString());
        }
    };

    public static PlanningFragment newInstance() {
        return new PlanningFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the attaching activity, and an activity without the interface fails here
        // rather than on the first tap.
        if (context instanceof RadioTelveniaInterface) {
            host = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once, so a rebuilt view lists the same day.
        currentId = PlanningState.getCurrentId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planning_list, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.planning_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        // Each new view gets a new adapter over the same items list and day.
        adapter = new PlanningAdapter(items, host, currentId);
        recyclerView.setAdapter(adapter);
        AppSettings settings = RadioTelveniaApplication.getInstance().getPlanningSettings();
        // Requested only while the list is empty, so a day with no shows is requested again at
        // each new view.
        if (items.isEmpty()) {
            RadioTelveniaApplication.requestJson(settings.url, planningCallback, errorCallback);
        }
        return rootView;
    }

    /**
     * The planning shown (the menu's or the tab's) gives PlanningSelection its shows, so the show
     * on air is one of the objects its rows hold.
     */
    @Override
    public void onResume() {
        super.onResume();
        PlanningSelection.setItems(items);
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        if (!MainActivity.isTv()) {
            backButton.setVisibility(View.VISIBLE);
        }
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(R.string.planning);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        host = null;
    }
}
