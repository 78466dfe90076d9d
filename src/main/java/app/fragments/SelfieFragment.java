/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

public class SelfieFragment extends Fragment {
    public static final String TAG = "SelfieFragment";
    public static SelfieFragment newInstance() { return new SelfieFragment(); }
}
