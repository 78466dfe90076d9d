/*
 * Collects two names in text fields and, once both hold non-blank text, lets the continue button
 * open a StreamFragment built from them. updateButtonState checks both fields and passes the
 * result to setButtonEnabled, which enables the button and hides or shows an overlay over it. The
 * check runs when the view is built, on every resume, and when either field reports Done or Enter;
 * plain typing does not re-check. openStreamFragment repeats the check before swapping in the
 * StreamFragment through the parent fragment's child manager, so this fragment must sit inside a
 * parent fragment.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.interfaces.RadioTelveniaInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

public class ContestFragment extends Fragment {
    public static final String TAG = "ContestFragment";

    /**
     * Filled from the "param1" and "param2" argument keys in onCreate. newInstance sets no
     * arguments, so they stay null unless a caller attaches a Bundle.
     */
    private String firstArg;
    private String secondArg;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private RadioTelveniaInterface listener;

    View rootView;
    AppCompatButton continueButton;
    TextInputEditText firstInput;
    TextInputEditText secondInput;

    public ContestFragment() {
        // Required empty public constructor
    }

    public static ContestFragment newInstance() {
        return new ContestFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RadioTelveniaInterface; any other host fails with a
        // RuntimeException as soon as the fragment attaches.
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
        rootView = inflater.inflate(R.layout.fragment_kisskiss_a_te_contest, container, false);

        continueButton = rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        // The colour comes from a static on MainActivity, so it must be set before this view is
        // inflated.
        continueButton.setBackgroundColor(MainActivity.buttonColor);

        firstInput = rootView.findViewById(R.id.kisskiss_a_te_text1);
        secondInput = rootView.findViewById(R.id.kisskiss_a_te_text2);

        // Sets the starting state from whatever the fields hold, so a fresh layout with empty
        // fields starts with the button disabled and the overlay visible.
        updateButtonState();

        firstInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + event);
                // IME actions may arrive with a null event, so Done is matched by actionId and a
                // hardware Enter only through a non-null key-down event. Returning false leaves
                // the action unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "onEditorAction 2 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    updateButtonState();
                }
                return false;
            }
        });

        secondInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + event);
                // Same rule as the first field: only Done or Enter key-down re-checks the button.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "onEditorAction 4 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    updateButtonState();
                }
                return false;
            }
        });

        continueButton.setOnClickListener(this::openStreamFragment);

        return rootView;
    }

    private void openStreamFragment(View view) {
        final String firstName = firstInput.getText().toString(), secondName = secondInput.getText().toString();
        // The blank check is repeated here so no navigation happens with a blank name, e.g. "Ann"
        // and "  " trims to "" and the click does nothing.
        if (!firstName.trim().equals("") && !secondName.trim().equals("")
        ) {
            Log.d(TAG, "onEditorAction 6");
            // getParentFragment() must be non-null here. The StreamFragment replaces whatever is
            // in media_wrapper_anchor, and the back-stack entry lets Back return to this form.
            final FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
            transaction
                    .replace(R.id.media_wrapper_anchor, StreamFragment.newInstance(firstName, secondName), StreamFragment.TAG)
                    .addToBackStack(StreamFragment.TAG)
                    .commit();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on resume, e.g. after popping back from StreamFragment, so the button matches
        // the restored field text.
        updateButtonState();
    }

    public void updateButtonState() {
        // Before onCreateView runs the fields are null, so an early call does nothing instead of
        // failing.
        if (firstInput != null && secondInput != null) {
            final String text1 = firstInput.getText().toString(), text2 = secondInput.getText().toString();
            boolean mayContinue = !text1.trim().equals("") && !text2.trim().equals("");
            setButtonEnabled(mayContinue);
        }
    }

    public void setButtonEnabled(boolean enabled) {
        // Looks the button up again from rootView rather than using the field, so rootView must
        // already be inflated. When enabled the overlay is GONE; when disabled it is VISIBLE over
        // the button.
        AppCompatButton continueButton = rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        AppCompatTextView continueButtonOverlay = rootView.findViewById(R.id.kisskiss_a_te_continue_button_overlay);
        continueButton.setEnabled(enabled);
        continueButtonOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

}
