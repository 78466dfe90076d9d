/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import androidx.fragment.app.Fragment;

import models.NewsItem;

public class NewsDetailFragment extends Fragment {
    public static NewsDetailFragment newInstance(NewsItem item, String title, String subtitle) { return new NewsDetailFragment(); }
}
