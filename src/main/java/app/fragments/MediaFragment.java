/*
 * Shows two cards, one opening the selfie screen and one opening a WhatsApp chat with the
 * configured contact number, both tinted with MainActivity.mediaColor. onCreateView looks up every
 * view and hides the WhatsApp block when no usable number is set, then attaches the two click
 * handlers. The selfie card swaps this fragment for SelfieFragment in the parent fragment's child
 * manager. The WhatsApp card opens the chat link or, when the app is missing, points the user to
 * its store page.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import app.integration.AppUtils;

public class MediaFragment extends Fragment {

    public final static String TAG = "MediaFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private RadioTelveniaInterface listener;

    LinearLayout photoLayout, whatsappLayout;

    AppCompatImageView photoImage, whatsappImage;

    AppCompatTextView photoText, whatsappText;

    CardView photoCard, whatsappCard;

    LinearLayout whatsappSupLayout;

    View root;

    public MediaFragment() {

    }

    public static MediaFragment newInstance() {

        return new MediaFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface. Attaching to any other context
        // throws at once rather than leaving a null listener.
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

        root = inflater.inflate(R.layout.fragment_media_original, container, false);

        whatsappSupLayout = root.findViewById(R.id.media_whatsapp_sup_layout);

        photoCard = root.findViewById(R.id.media_photo_card_view);
        whatsappCard = root.findViewById(R.id.media_whatsapp_card_view);

        photoLayout = root.findViewById(R.id.media_photo_layout_view);
        whatsappLayout = root.findViewById(R.id.media_whatsapp_layout_view);

        photoImage = root.findViewById(R.id.media_photo_imageview);
        whatsappImage = root.findViewById(R.id.media_whatsapp_imageview);

        photoText = root.findViewById(R.id.media_photo_textview);
        whatsappText = root.findViewById(R.id.media_whatsapp_textview);

        String whatsappNumber = RadioTelveniaApplication.getInstance().contacts.whatsappNumber;
        // The number counts as missing when null, empty or the literal text "null"; only then is
        // the outer WhatsApp layout hidden.
        if (whatsappNumber == null ||
                whatsappNumber.equals("null") ||
                whatsappNumber.equals("")) {

            whatsappSupLayout.setVisibility(View.GONE);
        }

        photoLayout.setBackground(AppUtils.createCardBackground());
        whatsappLayout.setBackground(AppUtils.createCardBackground());

        // text and image
        photoImage.setColorFilter(MainActivity.mediaColor, PorterDuff.Mode.SRC_IN);
        whatsappImage.setColorFilter(MainActivity.mediaColor, PorterDuff.Mode.SRC_IN);

        photoText.setTextColor(MainActivity.mediaColor);
        whatsappText.setTextColor(MainActivity.mediaColor);

        //photo button
        photoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioTelveniaApplication.logEvent("MEDIA_selfie");

                androidx.fragment.app.FragmentTransaction transaction = getParentFragment().getChildFragmentManager()
                        .beginTransaction();
                SelfieFragment selfieFragment = SelfieFragment.newInstance();

                String tag = SelfieFragment.TAG;
                transaction.replace(R.id.media_wrapper_anchor, selfieFragment, tag)
                        .addToBackStack(tag)
                        .commit();

            }
        });

        whatsappCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioTelveniaApplication.logEvent("MEDIA_whatsapp");

                if (AppUtils.isPackageInstalled(getContext(), "com.whatsapp")) {

                    // The number is read again at tap time rather than kept from onCreateView.
                    String whatsappNumber = RadioTelveniaApplication.getInstance().contacts.whatsappNumber;
                    // Only null and the text "null" are rejected here; in that case the tap does
                    // nothing after logging.
                    if (whatsappNumber != null && !whatsappNumber.equals("null")) {

                        String url = "https://api.whatsapp.com/send?phone=" + "+" + whatsappNumber;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }

                } else {

                    // With WhatsApp missing, a toast explains why before the store page opens.
                    Toast.makeText(
                            getContext(),
                            R.string.contact_whatsapp_not_installed_msg,
                            Toast.LENGTH_SHORT).show();

                    // send the user to the store page
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    }
                    catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference set in onAttach.
        listener = null;
    }

}
