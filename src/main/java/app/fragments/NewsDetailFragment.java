/*
 * Shows one news item on a page of the news pager. newInstance places the item, which is
 * Serializable, and two strings in the arguments, and onCreate reads them back. The view shows the
 * subtitle in the accent colour, then the item's title, date, text and an optional image. On
 * resume it writes the title into the activity's header and shows the back button, except on TV.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.integration.AppUtils;

import com.bumptech.glide.Glide;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;

import models.NewsItem;

/**
 * One page of the news pager: the subtitle above the item's title, date, image and text. The
 * title and the back button go in the activity's header while the page is resumed.
 */
public class NewsDetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Read from the arguments, so it is only available after onCreate.
     */
    private NewsItem item;
    private String title;
    private String subtitle;

    public static NewsDetailFragment newInstance(NewsItem item, String title, String subtitle) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, item);
        args.putString(ARG_PARAM2, title);
        args.putString(ARG_PARAM3, subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (NewsItem) getArguments().getSerializable(ARG_PARAM1);
        title = getArguments().getString(ARG_PARAM2);
        subtitle = getArguments().getString(ARG_PARAM3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        AppCompatTextView subtitleView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_subtitle_textview);
        AppCompatTextView titleView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_title_textview);
        AppCompatTextView dateView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_date_textview);
        AppCompatTextView descriptionView = (AppCompatTextView) rootView.findViewById(R.id.news_detail_description_textview);
        AppCompatImageView imageView = (AppCompatImageView) rootView.findViewById(R.id.news_detail_imageview);
        // The subtitle sits above the item's own title and uses the accent colour, not the text
        // colour.
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(MainActivity.accentColor);
        titleView.setText(item.title);
        titleView.setTextColor(MainActivity.textColor);
        dateView.setText(item.date);
        dateView.setTextColor(MainActivity.textColor);
        descriptionView.setText(item.description);
        descriptionView.setTextColor(MainActivity.textColor);
        // An item with an empty image URL hides the image view entirely instead of showing a
        // placeholder.
        if (item.imageUrl.equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            // The grey background shows while loading, and the launcher icon shows if the load
            // fails.
            Glide.with(imageView.getContext())
                    .load(item.imageUrl)
                    .apply(AppUtils.getRequestOptions())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(imageView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatTextView) getActivity().findViewById(R.id.main_textview_title)).setText(title);
        // On TV the back button stays hidden.
        if (!MainActivity.isTv()) {
            getActivity().findViewById(R.id.back_imagebutton).setVisibility(View.VISIBLE);
        }
    }
}
