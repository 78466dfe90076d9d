/*
 * Hosts the planning tab: on first creation it puts a new PlanningFragment into
 * planning_wrapper_anchor of its own layout through the child fragment manager, so screens opened
 * later replace it in the same anchor and back navigation stays inside the tab.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;

/**
 * Container for the planning tab. It starts with the planning in planning_wrapper_anchor; a show's
 * detail page goes into the same anchor through this fragment's child manager.
 */
public class PlanningHostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_planning_host, container, false);
        // Only on a fresh start; after recreation the child manager restores the planning and its
        // back stack itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment planning = PlanningFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.planning_wrapper_anchor, planning, PlanningFragment.TAG)
                    .addToBackStack(PlanningFragment.TAG)
                    .commit();
        }
        return root;
    }
}
