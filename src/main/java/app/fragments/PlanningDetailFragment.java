/*
 * Shows one planning show: its start hour, title, description and image. It also shows an on-air
 * card, but only when the item is the same object that PlanningSelection holds as selected and the
 * day it was created for (currentId) still matches PlanningState's current id. The show and that
 * id arrive as arguments through newInstance. The back button is shown on resume, except on TV,
 * and hidden on pause.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.integration.AppUtils;

import com.bumptech.glide.Glide;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import models.PlanningItem;

/**
 * A show of the planning: its start hour, title, image and description, with the on-air card
 * when it is the show on air now and its day (currentId) is still the day on air.
 */
public class PlanningDetailFragment extends Fragment {

    public static final String TAG = "PlanningDetailFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PlanningItem item;
    /**
     * The day id when the fragment was created; the on-air check compares it with the current day
     * id.
     */
    private String currentId;

    public static PlanningDetailFragment newInstance(PlanningItem item, String currentId) {
        PlanningDetailFragment fragment = new PlanningDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, item);
        args.putString(ARG_PARAM2, currentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (PlanningItem) getArguments().getSerializable(ARG_PARAM1);
        currentId = getArguments().getString(ARG_PARAM2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planning_detail, container, false);
        AppCompatTextView hourView = (AppCompatTextView) rootView.findViewById(R.id.planning_detail_hour_textview);
        AppCompatTextView titleView = (AppCompatTextView) rootView.findViewById(R.id.planning_detail_title_textview);
        AppCompatTextView descriptionView = (AppCompatTextView) rootView.findViewById(R.id.planning_detail_description_textview);
        // As in the list: hourText, else the time cut to "HH:mm".
        hourView.setText(!item.hourText.equals("") ? item.hourText
                : item.time.length() > 5 ? item.time.substring(0, 5) : item.time);
        titleView.setText(item.title);
        descriptionView.setText(item.description);
        hourView.setTextColor(MainActivity.textColor);
        titleView.setTextColor(MainActivity.textColor);
        descriptionView.setTextColor(MainActivity.textColor);
        // The == test checks for the same object, not an equal one, so only the selected instance
        // counts. For example, if the planning was opened for day "a" and PlanningState now
        // reports "b", the card stays hidden even for the selected show.
        boolean onAir = item == PlanningSelection.getSelectedItem() && PlanningState.getCurrentId().equals(currentId);
        rootView.findViewById(R.id.planning_detail_onair_cardview).setVisibility(onAir ? View.VISIBLE : View.GONE);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops with the
        // fragment.
        Glide.with(this)
                .load(item.imageUrl)
                .apply(AppUtils.getRequestOptions())
                .placeholder(R.drawable.grey_background)
                .error(R.mipmap.ic_launcher)
                .into((AppCompatImageView) rootView.findViewById(R.id.planning_detail_imageview));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // Hidden on pause so the back button does not linger over the next page.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        // On TV the back button stays hidden.
        if (!MainActivity.isTv()) {
            backButton.setVisibility(View.VISIBLE);
        }
    }
}
