/*
 * Hosts a single child screen in media_wrapper_anchor through its own child fragment manager: the
 * dashboard for layout type 4, otherwise the media cards. The children later replace themselves in
 * that same anchor through getParentFragment(), so this wrapper's back stack also holds the selfie
 * and contest screens. The child is added only when the anchor is empty.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class MediaWrapperFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private RadioTelveniaInterface listener;

    View root;

    public MediaWrapperFragment() {

    }

    public static MediaWrapperFragment newInstance() {

        return new MediaWrapperFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity does not implement RadioTelveniaInterface.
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

        root = inflater.inflate(R.layout.fragment_media_wrapper, container, false);

        // layout type 4 uses the dashboard buttons instead of the media cards
        Fragment childFragment = RadioTelveniaApplication.getConfig().layoutType != 4
                ? MediaFragment.newInstance()
                : DashboardFragment.newInstance();

        // A screen restored with this wrapper, or kept while its view was gone, stays in place.
        if (getChildFragmentManager().findFragmentById(R.id.media_wrapper_anchor) != null) {
            return root;
        }

        // The child is tagged and put on the back stack under its simple class name,
        // "MediaFragment" or "DashboardFragment", when this wrapper first shows.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.media_wrapper_anchor,
                        childFragment,
                        childFragment.getClass().getSimpleName())
                .addToBackStack(childFragment.getClass().getSimpleName())
                .commit();

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
