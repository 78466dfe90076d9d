/*
 * Builds the app's info screen from the shared AppConfig: it sets the activity title, shows the
 * radio name, a version line and the radio logo, tints icons, text and divider lines with
 * MainActivity's static colours, and turns rows and logos into links. Every link goes through the
 * host's listener.openUrl. Config decides which parts appear: privacy and cookie rows are hidden
 * when their URL is empty, the consent row appears only when MainActivity.isIubendaEnabled() is
 * true, and settings.logoMode decides whether footer logos are hidden, shown, or shown and
 * clickable. Click handlers log an event with RadioTelveniaApplication.logEvent before opening
 * anything, and onResume logs a display event each time the screen returns to the front.
 */
package app.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.interfaces.RadioTelveniaInterface;

import com.bumptech.glide.Glide;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppConfig;

public class InfoFragment extends Fragment {
    /**
     * Read from the "param1" and "param2" argument keys in onCreate when arguments exist;
     * newInstance supplies none.
     */
    private String firstArg;
    private String secondArg;

    /**
     * Non-null only between onAttach and onDetach; all click handlers call through it.
     */
    private RadioTelveniaInterface listener;

    View rootView;

    public InfoFragment() {
        // Required empty public constructor
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface. Every link here opens through
        // listener.openUrl, so a wrong host fails when the fragment attaches rather than on the
        // first tap.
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
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // Set app bar title
        AppCompatTextView titleView = requireActivity().findViewById(R.id.main_textview_title);
        // The title view belongs to the activity layout, not this fragment. requireActivity()
        // throws IllegalStateException if the fragment is not attached.
        titleView.setText(R.string.info_main_title);

        LinearLayout layoutPrivacy = rootView.findViewById(R.id.info_privacy_layout);
        LinearLayout layoutCookie = rootView.findViewById(R.id.info_cookie_layout);
        LinearLayout layoutIubenda = rootView.findViewById(R.id.info_iubenda_layout);
        LinearLayout layoutLogos = rootView.findViewById(R.id.info_brand_layout);

        AppCompatImageView logoView = rootView.findViewById(R.id.info_radio_logo);

        TextView radioNameView = rootView.findViewById(R.id.info_radio_name);
        TextView appVersionView = rootView.findViewById(R.id.info_app_version);

        TextView privacyTextView = rootView.findViewById(R.id.info_privacy_text_view);
        TextView cookieTextView = rootView.findViewById(R.id.info_cookie_text_view);
        TextView iubendaTextView = rootView.findViewById(R.id.info_iubenda_text_view);

        TextView poweredTextView = rootView.findViewById(R.id.info_powered_text_view);

        ImageView privacyImageView = rootView.findViewById(R.id.info_privacy_image_view);
        ImageView cookieImageView = rootView.findViewById(R.id.info_cookie_image_view);
        ImageView iubendaImageView = rootView.findViewById(R.id.info_iubenda_image_view);

        AppCompatImageButton developerLogoView = rootView.findViewById(R.id.info_telvenia_image_button);
        AppCompatImageButton partnerLogoView = rootView.findViewById(R.id.info_earone_image_button);
        AppCompatImageButton streamingLogoView = rootView.findViewById(R.id.info_stream_solution_image_button);

        final View policyLayout = rootView.findViewById(R.id.policy_layout);
        // On TV the policy block is INVISIBLE rather than GONE, so it keeps its space and the
        // layout below does not shift.
        policyLayout.setVisibility(MainActivity.isTv() ? View.INVISIBLE : View.VISIBLE);

        // Radio name and logo
        final AppConfig config = RadioTelveniaApplication.getConfig();

        // Radio name
        radioNameView.setText(config.getRadioName());

        // App version
        appVersionView.setText(getString(R.string.info_app_version) + "2.0.0:33:607:214");

        // Set views color
        privacyImageView.setColorFilter(MainActivity.accentColor, PorterDuff.Mode.SRC_IN);
        cookieImageView.setColorFilter(MainActivity.accentColor, PorterDuff.Mode.SRC_IN);
        iubendaImageView.setColorFilter(MainActivity.accentColor, PorterDuff.Mode.SRC_IN);

        // Every text view and, below, every divider line takes MainActivity.textColor, so the
        // screen follows the app theme without per-view colours in the layout.
        radioNameView.setTextColor(MainActivity.textColor);
        appVersionView.setTextColor(MainActivity.textColor);
        privacyTextView.setTextColor(MainActivity.textColor);
        cookieTextView.setTextColor(MainActivity.textColor);
        iubendaTextView.setTextColor(MainActivity.textColor);
        poweredTextView.setTextColor(MainActivity.textColor);

        rootView.findViewById(R.id.info_radio_name_line).setBackgroundColor(MainActivity.textColor);
        rootView.findViewById(R.id.info_app_version_line).setBackgroundColor(MainActivity.textColor);
        rootView.findViewById(R.id.info_privacy_line).setBackgroundColor(MainActivity.textColor);
        rootView.findViewById(R.id.info_cookie_line).setBackgroundColor(MainActivity.textColor);

        // Radio website link
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from config when the logo is tapped, not when the view is built.
                // A null value or the literal text "null" opens nothing, though the event is still
                // logged first.
                final String url = config.settings.websiteUrl;
                RadioTelveniaApplication.logEvent("CONTACTS_website");
                if (url != null && !url.equals("null"))
                    listener.openUrl(url);
            }
        });
        // Show logo
        Glide.with(this).load(RadioTelveniaApplication.getConfig().getLogo().url).into(logoView);

        // Privacy link
        if (!config.settings.privacyUrl.equals("")) {
            // The privacy row is wired only when privacyUrl is non-empty; otherwise it is GONE and
            // takes no space. The click handler repeats the null and "null" checks before opening.
            layoutPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("INFO_privacy");
                    final String url = config.settings.privacyUrl;
                    if (url != null && !url.equals("null"))
                        listener.openUrl(url);
                }
            });
        } else {
            layoutPrivacy.setVisibility(View.GONE);
        }

        // Cookie link
        if (!config.settings.cookieUrl.equals("")) {
           // The cookie row follows the same rule as privacy; the click goes to openCookiePolicy.
           layoutCookie.setOnClickListener(view -> openCookiePolicy(config, view));
        } else {
            layoutCookie.setVisibility(View.GONE);
        }

        // Iubenda link
        if (MainActivity.isIubendaEnabled()) {
            // The row is made visible and clickable only when the feature is enabled; otherwise it
            // keeps whatever visibility the layout gives it.
            layoutIubenda.setVisibility(View.VISIBLE);
            layoutIubenda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioTelveniaApplication.logEvent("INFO_iubenda");
                    com.iubenda.iab.a_2.o(getContext());
                }
            });
        }

        // Footer logos
        if (config.settings.logoMode.equals("0")) {
            // A logoMode of "0" makes the footer INVISIBLE, keeping its space. Any other value
            // shows it, and only "2" also makes the logos clickable, so "1" shows tinted logos
            // without links.
            layoutLogos.setVisibility(View.INVISIBLE);
        } else {
            layoutLogos.setVisibility(View.VISIBLE);

            // Each logo drawable is loaded and tinted with textColor using SRC_IN, which keeps the
            // logo's shape and replaces its colours. getActivity() must be non-null here.
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.logo_telvenia);
            drawable.setColorFilter(MainActivity.textColor, PorterDuff.Mode.SRC_IN);
            developerLogoView.setImageDrawable(drawable);

            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.logo_earone);
            drawable.setColorFilter(MainActivity.textColor, PorterDuff.Mode.SRC_IN);
            partnerLogoView.setImageDrawable(drawable);

            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.logo_streamsolution);
            drawable.setColorFilter(MainActivity.textColor, PorterDuff.Mode.SRC_IN);
            streamingLogoView.setImageDrawable(drawable);

            // On TV the button backgrounds are removed and the explicit upward focus target is
            // cleared, so D-pad focus moving up from the footer is left to the framework.
            if (MainActivity.isTv()) {
                developerLogoView.setBackground(null);
                developerLogoView.setNextFocusUpId(View.NO_ID);
                partnerLogoView.setBackground(null);
                partnerLogoView.setNextFocusUpId(View.NO_ID);
                streamingLogoView.setBackground(null);
                streamingLogoView.setNextFocusUpId(View.NO_ID);
            }

            if (config.settings.logoMode.equals("2")) {
                developerLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The three footer link URLs come from string resources, not from the
                        // config.
                        listener.openUrl(getString(R.string.info_url_telvenia));
                    }
                });
                partnerLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openUrl(getString(R.string.info_url_earone));
                    }
                });
                streamingLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openUrl(getString(R.string.info_url_streamsolution));
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Used for the cookie row: logs the event, then opens settings.cookieUrl unless it is null or
     * the literal text "null".
     */
    private void openCookiePolicy(AppConfig config, View view) {
        RadioTelveniaApplication.logEvent("INFO_cookie");
        final String url = config.settings.cookieUrl;
        if (url != null && !url.equals("null"))
            listener.openUrl(url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment holds no reference to the host activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts again.
        RadioTelveniaApplication.logEvent("INFO_display");
    }

}
