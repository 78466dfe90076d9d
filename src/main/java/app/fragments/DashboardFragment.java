/*
 * Builds a grid of dashboard buttons inside a FlexboxLayout and routes each tap to a social link,
 * WhatsApp, the selfie screen or the contest screen. onAttach stores the host activity as the
 * listener, then onCreateView reads the dashboard section from the application before
 * populateButtons fills the layout, so both must be set before any button is tapped. Each button's
 * type picks its click listener and its icon through two parallel switches. Selfie and contest
 * taps replace this fragment's slot in the parent fragment's child manager and push a back stack
 * entry.
 */
package app.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.interfaces.RadioTelveniaInterface;

import com.google.android.flexbox.FlexboxLayout;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.DashboardButton;

import java.util.ArrayList;
import java.util.Objects;

public class DashboardFragment extends Fragment {

    public final static String TAG = "DashboardFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private RadioTelveniaInterface listener;

    View root;

    AppSettings section;

    /**
     * On TV only, the focused button's parent view gets the rounded focus background; on focus
     * loss resource 0 removes it, so the highlight follows focus from button to button.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (MainActivity.isTv()) {

                View linearLayout = (View) view.getParent();
                linearLayout.setBackgroundResource(hasFocus
                        ? R.drawable.focus_background_rounded
                        : 0);

            }
        }
    };

    /**
     * The social listeners read their ids and urls from section at tap time and go through the
     * host's launcher; listener is null after onDetach, so they need the fragment attached when
     * tapped.
     */
    View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openFacebook(
                    section.getFacebookId(),
                    section.getFacebookUrl());
        }
    };

    View.OnClickListener tiktokListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openTiktok(
                    section.getTiktokUrl());
        }
    };

    View.OnClickListener twitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openTwitter(
                    section.getTwitterUrl());
        }
    };

    View.OnClickListener youtubeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openYoutube(
                    section.getYoutubeUrl());
        }
    };

    View.OnClickListener instagramListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openInstagram(
                    section.getInstagramUrl());
        }
    };

    View.OnClickListener whatsappListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            listener.getSocialLauncher().openWhatsapp();
        }
    };

    /**
     * getParentFragment() must be non-null. The selfie screen replaces whatever sits in
     * media_wrapper_anchor of the parent's child manager, which is where this dashboard is placed,
     * and the back stack entry lets back bring the dashboard back.
     */
    View.OnClickListener selfieListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RadioTelveniaApplication.logEvent("MEDIA_selfie");

            androidx.fragment.app.FragmentTransaction transaction = getParentFragment()
                    .getChildFragmentManager().beginTransaction();
            SelfieFragment selfieFragment = SelfieFragment.newInstance();

            String tag = SelfieFragment.TAG;
            transaction.replace(R.id.media_wrapper_anchor, selfieFragment, tag)
                .addToBackStack(tag)
                .commit();
        }
    };

    /**
     * Same path as the selfie listener, with ContestFragment as the replacement and its own tag on
     * the back stack.
     */
    View.OnClickListener interactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RadioTelveniaApplication.logEvent("MEDIA_selfie");

            androidx.fragment.app.FragmentTransaction transaction = getParentFragment()
                    .getChildFragmentManager().beginTransaction();
            ContestFragment contestFragment = ContestFragment.newInstance();

            String tag = ContestFragment.TAG;
            transaction.replace(R.id.media_wrapper_anchor, contestFragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    };

    /**
     * Fills the flexbox in a fixed order: an optional WhatsApp button, then the section's own
     * buttons, then the selfie button, which is always added. With a WhatsApp number and two
     * section buttons, whatsapp is at 0, the two at 1 and 2, and selfie at 3. Needs root and
     * section already set by onCreateView.
     */
    private void populateButtons(LayoutInflater inflater) {

        FlexboxLayout layout = root.findViewById(R.id.dashboard_kisskiss_flexbox_layout);

        // first populate buttons
        ArrayList<DashboardButton> buttons = new ArrayList<>();

        // whatsapp optional
        String whatsappNumber = RadioTelveniaApplication.getInstance().contacts.whatsappNumber;
        // The WhatsApp button is left out only when the number equals the empty string.
        if (!Objects.equals(whatsappNumber, "")) {

            DashboardButton.Builder builder = DashboardButton.Builder.create("whatsapp");
            DashboardButton whatsapp = builder
                    .value("whatsapp")
                    .label(getString(R.string.contact_whatsapp_to_live))
                    .build();
            buttons.add(whatsapp);
        }

        // electives
        buttons.addAll(section.getDashboardButtons());

        // selfie mandatory
        DashboardButton.Builder builder = DashboardButton.Builder
                .create("selfie");
        DashboardButton selfie = builder
                .value("selfie")
                .label(getString(R.string.photo_dialog_take_a_photo))
                .build();
        buttons.add(selfie);

        for (int n = 0; n < buttons.size(); ++n) {

            DashboardButton button = buttons.get(n);

            // Entries without a value are skipped, but n still advances, so tags keep the list
            // position rather than the count of shown buttons.
            if (button.value == null || button.value.equals("")) {
                continue;
            }

            // attachToRoot is false so the widget is set up first and then added at the end of the
            // loop.
            View widget = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, layout, false);

            FrameLayout buttonLayout = widget.findViewById(R.id.dashboard_kisskiss_button_layout);
            AppCompatImageView icon = widget.findViewById(R.id.button_icon);
            AppCompatImageView arrow = widget.findViewById(R.id.button_arrow);
            TextView text = widget.findViewById(R.id.button_textview);

            View.OnClickListener buttonListener =
                    clickListenerFor(button.type);

            // A type unknown to clickListenerFor hides only the inner frame; the widget is still
            // added and its label still set. Because iconFor covers the same types, it is reached
            // here only for types that have an icon, never for its -1 default.
            if (buttonListener == null) {
                // unknown button types stay hidden
                buttonLayout.setVisibility(View.GONE);
            } else {
                buttonLayout.setTag(n);
                buttonLayout.setOnClickListener(buttonListener);
                buttonLayout.setOnFocusChangeListener(focusListener);

                icon.setImageResource(iconFor(button.type));
                // SRC_IN tints the icon with the button colour and its background with the accent
                // colour, keeping each drawable's shape.
                icon.setColorFilter(MainActivity.buttonIconColor,
                        PorterDuff.Mode.SRC_IN);

                icon.getBackground().setColorFilter(
                        MainActivity.accentColor, PorterDuff.Mode.SRC_IN);
            }

            // Falls back to the type when the label is null or empty, so a facebook button with no
            // label reads FACEBOOK.
            String label = (button.label == null || button.label.equals(""))
                    ? button.type : button.label;

            text.setText(label.toUpperCase());
            text.setTextColor(MainActivity.accentColor);

            layout.addView(widget);
        }
    }

    /**
     * Returns null for any type not listed; "instagram" and "instragram" share one listener.
     * iconFor holds the same case list, and the two must change together.
     */
    private View.OnClickListener clickListenerFor(String type) {
        switch (type) {
            case "facebook":
                return facebookListener;
            case "tiktok":
                return tiktokListener;
            case "twitter":
                return twitterListener;
            case "youtube":
                return youtubeListener;
            case "instagram":
            case "instragram":
                return instagramListener;
            case "whatsapp":
                return whatsappListener;
            case "selfie":
                return selfieListener;
            case "interagisci":
                return interactListener;
            default:
                return null;
        }
    }

    /**
     * Gives the icon resource for each type that clickListenerFor knows, and -1 for the rest.
     */
    private int iconFor(String type) {
        switch (type) {
            case "facebook":
                return R.drawable.ic_contact_facebook;
            case "tiktok":
                return R.drawable.ic_contact_tiktok_2;
            case "twitter":
                return R.drawable.ic_contact_twitter;
            case "youtube":
                return R.drawable.ic_contact_youtube_2;
            case "instagram":
            case "instragram":
                return R.drawable.ic_contact_instagram_3;
            case "whatsapp":
                return R.drawable.ic_dashboard_whatsapp;
            case "selfie":
                return R.drawable.ic_ms_camera_fill;
            case "interagisci":
                return R.drawable.ic_interact;
            default:
                return -1;
        }
    }

    public DashboardFragment() {

    }

    public static DashboardFragment newInstance() {

        return new DashboardFragment();
    }

    /**
     * Throws when the host does not implement RadioTelveniaInterface, so the click listeners can
     * assume a launcher while attached.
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
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(
                R.layout.fragment_dashboard_kiss_kiss, container, false);

        // section must be read before populateButtons, which reads its dashboard buttons.
        section = RadioTelveniaApplication.getInstance().getDashboardSection();

        populateButtons(inflater);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume");
    }
}
