/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

public class StreamFragment extends Fragment {
    public static final String TAG = "StreamFragment";
    public static StreamFragment newInstance(String first, String second) { return new StreamFragment(); }
}
