/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

public class NewsFragment extends Fragment {
    public static final String TAG = "NewsFragment";
    public static NewsFragment newInstance() { return new NewsFragment(); }
}
