/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

public class HtmlFragment extends Fragment {
    public static HtmlFragment newInstance(String url, String title) { return new HtmlFragment(); }
}
