/*
 * The news section. It fetches the news feed once per fragment instance and shows one
 * NewsListFragment per category in a ViewPager. The parsed categories live in a field that
 * outlasts the view, so a rebuilt view reuses them and does not request the feed again. The
 * response callback swaps in the new map and tells the pager adapter to refresh, but only while a
 * view exists. Each page receives the whole map, its own index and the news settings' type.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;
import models.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The news section: loads its feed once and shows each category as a page of a ViewPager, one
 * NewsListFragment per category in the map's (alphabetical) order. The section's type goes to
 * every list.
 */
public class NewsFragment extends Fragment {

    public static final String TAG = "NewsFragment";

    /**
     * A TreeMap, so keys are ordered by natural string order and page indexes follow that order.
     * It starts empty until the response is parsed.
     */
    private TreeMap<String, ArrayList<NewsItem>> categories = new TreeMap<>();
    private CategoryPagerAdapter pagerAdapter;

    private final Response.Listener<JSONObject> newsCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // If parsing fails, the previous map stays in place and the pager still refreshes.
                categories = NewsItem.parseCategories(response);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            // The view may be gone already; a later view shows what was loaded.
            if (getView() != null) {
                // The refresh makes the pager call getCount again, which goes from 0 to the number
                // of categories.
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    private final Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, error.toString());
        }
    };

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        ((ViewPager) rootView.findViewById(R.id.news_category_pager)).setAdapter(pagerAdapter);
        AppSettings settings = RadioTelveniaApplication.getInstance().getNewsSettings();
        // The request is skipped once categories exist. If a feed parses to no categories, every
        // new view requests it again.
        if (categories.isEmpty()) {
            RadioTelveniaApplication.requestJson(settings.url, newsCallback, errorCallback);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
        titleView.setText(R.string.news);
        if (!MainActivity.isTv()) {
            getActivity().findViewById(R.id.back_imagebutton).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause so the back button does not linger over the next page.
        getActivity().findViewById(R.id.back_imagebutton).setVisibility(View.GONE);
    }

    /** One NewsListFragment per category; only the page shown is resumed. */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page reaches the resumed state; the other pages
            // stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole map and its own index, and the type is read afresh from the
            // settings for each new page.
            return NewsListFragment.newInstance(categories, position,
                    RadioTelveniaApplication.getInstance().getNewsSettings().type);
        }

        @Override
        public int getCount() {
            // Zero until the feed has loaded, so the pager starts out empty.
            return categories.size();
        }
    }
}
