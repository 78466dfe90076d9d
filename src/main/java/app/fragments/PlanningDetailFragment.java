/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

import models.PlanningItem;

public class PlanningDetailFragment extends Fragment {
    public static final String TAG = "PlanningDetailFragment";
    public static PlanningDetailFragment newInstance(PlanningItem item, String currentId) { return new PlanningDetailFragment(); }
}
