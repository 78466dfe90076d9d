/*
 * Pages through a list of news items, one NewsDetailFragment per page, starting from a given
 * position. newInstance stores the items, start position, a secondary index, a title and a
 * subtitle in the arguments, and onCreate reads them back. onCreateView builds a NewsPagerAdapter
 * over the item list and moves the ViewPager to startPosition. Every page fragment gets the same
 * title and subtitle from the outer fragment. When a page is selected, its position is written
 * back into startPosition through setCurrentPosition.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;

import models.NewsItem;

import java.util.ArrayList;

public class NewsViewPagerFragment extends Fragment {

    // the fragment initialization parameters
    public static final String TAG = "NewsViewPagerFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    /**
     * Holds the first page to show, then holds the most recently selected page.
     */
    private int startPosition;
    private int secondaryIndex;
    private String title;
    private String subtitle;
    private RadioTelveniaInterface listener;
    private View rootView;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param newsItems Parameter 1.
     * @param startPosition Parameter 2.
     * @return A new instance of fragment NewsViewPagerFragment.
     */

    public static NewsViewPagerFragment newInstance(ArrayList<NewsItem> newsItems, int startPosition, int secondaryIndex, String title, String subtitle) {
        NewsViewPagerFragment fragment = new NewsViewPagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, newsItems);
        args.putInt(ARG_PARAM2, startPosition);
        args.putInt(ARG_PARAM3, secondaryIndex);
        args.putString(ARG_PARAM4, title);
        args.putString(ARG_PARAM5, subtitle);

        fragment.setArguments(args);
        return fragment;
    }

    public NewsViewPagerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
            // Replaces the empty default list. Without arguments the list stays empty, and the
            // pager has zero pages.
            newsItems = (ArrayList<NewsItem>) getArguments().getSerializable(ARG_PARAM1);
            startPosition = getArguments().getInt(ARG_PARAM2);
            secondaryIndex = getArguments().getInt(ARG_PARAM3);
            title = getArguments().getString(ARG_PARAM4);
            subtitle = getArguments().getString(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_view_pager, container, false);

        // Using the child fragment manager nests the page fragments inside this fragment, so their
        // lifecycle follows it.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), newsItems);

        viewPager = (ViewPager) rootView.findViewById(R.id.news_details_pager);
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does anything: it records the position it receives.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }
        });

        // Runs after setAdapter, so the position refers to the adapter's pages. The page listener
        // is already registered, so a page change here also passes through setCurrentPosition.
        viewPager.setCurrentItem(startPosition);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    /**
     * Only updates the field; it does not move the pager.
     */
    public void setCurrentPosition(int position){
        startPosition = position;
    }

    /**
     * An inner, non-static class so that getItem can read the outer title and subtitle.
     * FragmentStatePagerAdapter creates page fragments on demand and keeps only the saved state of
     * pages that are out of range.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Refers to the same list object passed in as itemList, not a copy.
         */
        ArrayList<NewsItem> items;
        private Fragment mCurrentFragment;

        public NewsPagerAdapter(FragmentManager fm, ArrayList<NewsItem> itemList) {
            super(fm);

            items = itemList;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new detail fragment for each call from the item at that position; position
            // is always between 0 and getCount()-1.
            return NewsDetailFragment.newInstance(items.get(position), title, subtitle);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild
            // all pages instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Compares by reference and records the fragment the pager now treats as primary.
            // super still runs afterwards so the base adapter's own primary-item handling is kept.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Null until setPrimaryItem has run at least once.
         */
        Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
