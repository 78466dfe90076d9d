/*
 * Hosts the podcast tab: on first creation the category list, built from the application's podcast
 * settings, goes into podcast_wrapper_anchor through the child fragment manager, so later screens
 * stack in the same anchor and back navigation stays inside the tab.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * Container for the podcast tab. It starts with the podcast categories in podcast_wrapper_anchor;
 * the screens they open go into the same anchor through this fragment's child manager.
 */
public class PodcastHostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_podcast_host, container, false);
        // Skipped after recreation, when the child manager restores the category screen and its
        // back stack on its own.
        if (savedInstanceState == null) {
            // The podcast settings are read once here and handed to the category screen's factory.
            Fragment categories = PodcastCategoryFragment2.newInstance(RadioTelveniaApplication.getInstance().getPodcastSettings());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.podcast_wrapper_anchor, categories, PodcastCategoryFragment2.TAG)
                    .addToBackStack(PodcastCategoryFragment2.TAG)
                    .commit();
        }
        return root;
    }
}
