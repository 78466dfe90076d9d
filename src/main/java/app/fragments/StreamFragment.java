/*
 * Shows two names passed as fragment arguments: newInstance stores them in a Bundle and
 * onCreateView reads them back, so they survive the framework recreating the fragment through its
 * empty constructor.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

/**
 * The stream screen the contest form opens: it shows the two names entered there.
 */
public class StreamFragment extends Fragment {

    public static final String TAG = "StreamFragment";

    /**
     * The keys newInstance writes and onCreateView reads; both sides must use the same ones.
     */
    private static final String ARG_FIRST_NAME = "firstName";
    private static final String ARG_SECOND_NAME = "secondName";

    /**
     * The framework recreates fragments through this constructor, so data goes into the arguments,
     * not into constructor parameters.
     */
    public StreamFragment() {
        // Required empty public constructor
    }

    public static StreamFragment newInstance(String firstName, String secondName) {
        StreamFragment fragment = new StreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FIRST_NAME, firstName);
        args.putString(ARG_SECOND_NAME, secondName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stream, container, false);

        TextView firstNameView = root.findViewById(R.id.stream_first_name_textview);
        TextView secondNameView = root.findViewById(R.id.stream_second_name_textview);
        // requireArguments throws when no arguments were set, so the fragment must come from
        // newInstance; a null name shows as empty text.
        firstNameView.setText(requireArguments().getString(ARG_FIRST_NAME));
        secondNameView.setText(requireArguments().getString(ARG_SECOND_NAME));
        // Both names take the shared accent colour.
        firstNameView.setTextColor(MainActivity.accentColor);
        secondNameView.setTextColor(MainActivity.accentColor);

        return root;
    }
}
