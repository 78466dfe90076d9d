/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

public class PlanningFragment extends Fragment {
    public static final String TAG = "PlanningFragment";
    public static PlanningFragment newInstance() { return new PlanningFragment(); }
}
