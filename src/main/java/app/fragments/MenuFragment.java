/*
 * Builds the menu page: a set of section cards, each shown only when the application singleton
 * holds settings for it, tinted with MainActivity's static menu colours and highlighted on focus
 * when running on TV. Most cards, when tapped, replace this menu with that section's fragment and
 * push the change on the back stack. The replacement happens in the parent fragment's child
 * fragment manager, at its menu_wrapper_anchor container. While building the view it also keeps a
 * bitmask of visible sections. When exactly one of last songs, planning, news, podcast or video
 * podcast is visible, it opens that section straight away instead of leaving the menu shown.
 */
package app.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.integration.AppUtils;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;

public class MenuFragment extends Fragment
{

    /**
     * Log tag for the transaction failures caught in replaceFragment.
     */
    public static final String TAG = "MenuFragment";

    // ARG
    private String firstArgument;

    private String secondArgument;

    /**
     * Set in onAttach and cleared in onDetach; the click handlers and onResume call it, so they
     * run only while the fragment is attached.
     */
    private RadioTelveniaInterface host;

    /** Runs the delayed automatic open of a lone podcast section, which this menu makes once. */
    private final Handler handler = new Handler();
    /**
     * Lives on the fragment rather than the view, so a view rebuilt for the same instance sees it
     * already true and posts nothing.
     */
    private boolean podcastOpened;

    /**
     * Inflated in onCreateView and returned from it; every view field below is looked up inside
     * it.
     */
    View rootView;
    // Layout
    CardView channelsCard;

    /**
     * Each section has four views: the card, which takes focus and clicks; a layout carrying the
     * menu item background; an icon tinted with the menu foreground colour; and a label.
     */
    CardView lastSongsCard;

    CardView planningCard;

    CardView newsCard;

    CardView podcastCard;

    CardView htmlCard;

    CardView videoPodcastCard;

    CardView jsonFeed1Card;

    CardView jsonFeed2Card;

    LinearLayout channelsLayout;

    LinearLayout lastSongsLayout;

    LinearLayout planningLayout;

    LinearLayout newsLayout;

    LinearLayout podcastLayout;

    LinearLayout htmlLayout;

    LinearLayout videoPodcastLayout;

    LinearLayout jsonFeed1Layout;

    LinearLayout jsonFeed2Layout;

    AppCompatImageView channelsImage;

    AppCompatImageView lastSongsImage;

    AppCompatImageView planningImage;

    AppCompatImageView newsImage;

    AppCompatImageView podcastImage;

    AppCompatImageView htmlImage;

    AppCompatImageView videoPodcastImage;

    AppCompatImageView jsonFeed1Image;

    AppCompatImageView jsonFeed2Image;

    AppCompatTextView channelsText;

    AppCompatTextView lastSongsText;

    AppCompatTextView planningText;

    AppCompatTextView newsText;

    AppCompatTextView podcastText;

    AppCompatTextView htmlText;

    AppCompatTextView videoPodcastText;

    AppCompatTextView jsonFeed1Text;

    AppCompatTextView jsonFeed2Text;

    // TV
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // Off TV the listener does nothing, so touch devices keep the background that
            // onCreateView set.
            if (MainActivity.isTv())
            {
                // The listener is only attached to the CardViews, which are ViewGroups, so this
                // cast holds; their first child is the view that gets repainted.
                ViewGroup layout = (ViewGroup) view;
                View imageView = layout.getChildAt(0);
                if (hasFocus)
                {
                    imageView.setBackgroundColor(MainActivity.focusColor);
                }
                else
                {
                    // Losing focus puts back the same menu item background that onCreateView gives
                    // the layouts, undoing the focus colour.
                    imageView.setBackground(AppUtils.getMenuItemBackground());
                }
            }
        }
    };

    /**
     * Swaps whatever sits in menu_wrapper_anchor for the given fragment, tagged with its simple
     * class name; under MenuWrapperFragment that slot holds this menu itself. Without a parent
     * fragment nothing happens. With addToBackStack, popping the back stack brings the menu back;
     * the automatic opens pass false so the section replaces the menu with no entry.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack)
    {
        if (getParentFragment() != null)
        {
            try
            {
                FragmentManager manager = getParentFragment().getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.menu_wrapper_anchor, fragment, fragment.getClass().getSimpleName());
                if (addToBackStack)
                {
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                }
                transaction.commit();
            } catch (IllegalStateException ise) {
                // commit throws IllegalStateException once the host has saved its state; here it
                // is only logged, so the tap or automatic open does nothing.
                Log.e(TAG, ise.toString());
            }
        }
    }

    /**
     * Target of the delayed lone-podcast open. It reads the podcast settings when it runs, one
     * second after onCreateView, not when the view was built.
     */
    private void showPodcastFragment() {
        PodcastCategoryFragment2 podcasts = PodcastCategoryFragment2.newInstance(RadioTelveniaApplication.getInstance().getPodcastSettings());
        showFragment(podcasts);
    }

    private void showFragment(Fragment fragment)
    {
        replaceFragment(fragment, true);
    }

    /**
     * Sets no arguments, so onCreate leaves both argument fields null for menus made here.
     */
    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    /**
     * The host activity must implement RadioTelveniaInterface; any other context fails here at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            host = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys are "param1" and "param2"; without a Bundle, getArguments() is null and this
            // block is skipped.
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // Each lookup casts to its widget type, so fragment_menu must contain all nine sections'
        // ids with these types.
        channelsCard = (CardView) rootView.findViewById(R.id.menu_channels_card_view);
        lastSongsCard = (CardView) rootView.findViewById(R.id.menu_last_songs_card_view);
        planningCard = (CardView) rootView.findViewById(R.id.menu_planning_card_view);
        newsCard = (CardView) rootView.findViewById(R.id.menu_news_card_view);
        podcastCard = (CardView) rootView.findViewById(R.id.menu_podcast_card_view);
        htmlCard = (CardView) rootView.findViewById(R.id.menu_html_card_view);
        videoPodcastCard = (CardView) rootView.findViewById(R.id.menu_video_podcast_card_view);
        jsonFeed1Card = (CardView) rootView.findViewById(R.id.menu_jsonfeed1_card_view);
        jsonFeed2Card = (CardView) rootView.findViewById(R.id.menu_jsonfeed2_card_view);
        channelsLayout = (LinearLayout) rootView.findViewById(R.id.menu_channels_layout_view);
        lastSongsLayout = (LinearLayout) rootView.findViewById(R.id.menu_last_songs_layout_view);
        planningLayout = (LinearLayout) rootView.findViewById(R.id.menu_planning_layout_view);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.menu_news_layout_view);
        podcastLayout = (LinearLayout) rootView.findViewById(R.id.menu_podcast_layout_view);
        htmlLayout = (LinearLayout) rootView.findViewById(R.id.menu_html_layout_view);
        videoPodcastLayout = (LinearLayout) rootView.findViewById(R.id.menu_video_podcast_layout_view);
        jsonFeed1Layout = (LinearLayout) rootView.findViewById(R.id.menu_jsonfeed1_layout_view);
        jsonFeed2Layout = (LinearLayout) rootView.findViewById(R.id.menu_jsonfeed2_layout_view);
        channelsImage = (AppCompatImageView) rootView.findViewById(R.id.menu_channels_imageview);
        lastSongsImage = (AppCompatImageView) rootView.findViewById(R.id.menu_last_songs_imageview);
        planningImage = (AppCompatImageView) rootView.findViewById(R.id.menu_planning_imageview);
        newsImage = (AppCompatImageView) rootView.findViewById(R.id.menu_news_imageview);
        podcastImage = (AppCompatImageView) rootView.findViewById(R.id.menu_podcast_imageview);
        htmlImage = (AppCompatImageView) rootView.findViewById(R.id.menu_html_imageview);
        videoPodcastImage = (AppCompatImageView) rootView.findViewById(R.id.menu_video_podcast_imageview);
        jsonFeed1Image = (AppCompatImageView) rootView.findViewById(R.id.menu_jsonfeed1_imageview);
        jsonFeed2Image = (AppCompatImageView) rootView.findViewById(R.id.menu_jsonfeed2_imageview);
        channelsText = (AppCompatTextView) rootView.findViewById(R.id.menu_channels_textview);
        lastSongsText = (AppCompatTextView) rootView.findViewById(R.id.menu_last_songs_textview);
        planningText = (AppCompatTextView) rootView.findViewById(R.id.menu_planning_textview);
        newsText = (AppCompatTextView) rootView.findViewById(R.id.menu_news_textview);
        podcastText = (AppCompatTextView) rootView.findViewById(R.id.menu_podcast_textview);
        htmlText = (AppCompatTextView) rootView.findViewById(R.id.menu_html_textview);
        videoPodcastText = (AppCompatTextView) rootView.findViewById(R.id.menu_video_podcast_textview);
        jsonFeed1Text = (AppCompatTextView) rootView.findViewById(R.id.menu_jsonfeed1_textview);
        jsonFeed2Text = (AppCompatTextView) rootView.findViewById(R.id.menu_jsonfeed2_textview);
        channelsLayout.setBackground(AppUtils.getMenuItemBackground());
        lastSongsLayout.setBackground(AppUtils.getMenuItemBackground());
        planningLayout.setBackground(AppUtils.getMenuItemBackground());
        newsLayout.setBackground(AppUtils.getMenuItemBackground());
        podcastLayout.setBackground(AppUtils.getMenuItemBackground());
        htmlLayout.setBackground(AppUtils.getMenuItemBackground());
        videoPodcastLayout.setBackground(AppUtils.getMenuItemBackground());
        jsonFeed1Layout.setBackground(AppUtils.getMenuItemBackground());
        jsonFeed2Layout.setBackground(AppUtils.getMenuItemBackground());
        // SRC_IN keeps the icon's shape from its alpha and fills it with the menu foreground
        // colour.
        channelsImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        lastSongsImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        planningImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        newsImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        podcastImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        htmlImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        videoPodcastImage.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        jsonFeed1Image.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        jsonFeed2Image.setColorFilter(MainActivity.menuForegroundColor, PorterDuff.Mode.SRC_IN);
        // The one shared focusListener goes on the cards, so on TV the focused card's first child
        // gets the focus colour.
        channelsCard.setOnFocusChangeListener(focusListener);
        lastSongsCard.setOnFocusChangeListener(focusListener);
        planningCard.setOnFocusChangeListener(focusListener);
        newsCard.setOnFocusChangeListener(focusListener);
        podcastCard.setOnFocusChangeListener(focusListener);
        htmlCard.setOnFocusChangeListener(focusListener);
        videoPodcastCard.setOnFocusChangeListener(focusListener);
        jsonFeed1Card.setOnFocusChangeListener(focusListener);
        jsonFeed2Card.setOnFocusChangeListener(focusListener);
        channelsText.setTextColor(MainActivity.menuForegroundColor);
        lastSongsText.setTextColor(MainActivity.menuForegroundColor);
        planningText.setTextColor(MainActivity.menuForegroundColor);
        newsText.setTextColor(MainActivity.menuForegroundColor);
        podcastText.setTextColor(MainActivity.menuForegroundColor);
        htmlText.setTextColor(MainActivity.menuForegroundColor);
        videoPodcastText.setTextColor(MainActivity.menuForegroundColor);
        jsonFeed1Text.setTextColor(MainActivity.menuForegroundColor);
        jsonFeed2Text.setTextColor(MainActivity.menuForegroundColor);
        // Channel selection is delegated to the page at PLAYER_PAGE, cast to PlayerFragment. If
        // the host has no such page yet, the tap is ignored. This card is shown only on TV with
        // more than one stream.
        channelsCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlayerFragment fragment = (PlayerFragment) host.getPageFragment(MainActivity.PLAYER_PAGE);
                if (fragment != null)
                {
                    fragment.onChannelsClick(view);
                }
            }
        });
        lastSongsCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The last-songs card opens LastSongsFragment, the same fragment auto-opened for
                // bit 1 below.
                Fragment newFragment = LastSongsFragment.newInstance();
                showFragment(newFragment);
            }
        });
        planningCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Fragment planning = PlanningFragment.newInstance();
                showFragment(planning);
            }
        });
        newsCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Fragment news = NewsFragment.newInstance();
                showFragment(news);
            }
        });
        podcastCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds the same fragment as the delayed lone-podcast open, from the podcast
                // settings read at tap time.
                Fragment podcasts = PodcastCategoryFragment2.newInstance(RadioTelveniaApplication.getInstance().getPodcastSettings());
                showFragment(podcasts);
            }
        });
        htmlCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The card is visible only if getHtmlSettings() returned non-null while the view
                // was built.
                AppSettings settings = RadioTelveniaApplication.getInstance().getHtmlSettings();
                String link = settings.url;
                // A url containing "youtube.com/" goes to host.openUrl. Any other url, null
                // included, loads in HtmlFragment inside the menu anchor, titled from the
                // settings.
                if (link != null && link.contains("youtube.com/"))
                {
                    host.openUrl(link);
                }
                else
                {
                    Fragment html = HtmlFragment.newInstance(settings.url, settings.title);
                    showFragment(html);
                }
            }
        });
        videoPodcastCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the category list without passing settings; getVideoPodcastSettings() only
                // supplies the card's label.
                Fragment videoPodcast = PodcastCategoryListFragment.newInstance();
                showFragment(videoPodcast);
            }
        });
        jsonFeed1Card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both JSON feed cards use PodcastCategoryFragment and differ only in which
                // settings object they pass.
                Fragment jsonFeed = PodcastCategoryFragment.newInstance(RadioTelveniaApplication.getInstance().getJsonFeed1Settings());
                showFragment(jsonFeed);
            }
        });
        jsonFeed2Card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Fragment jsonFeed = PodcastCategoryFragment.newInstance(RadioTelveniaApplication.getInstance().getJsonFeed2Settings());
                showFragment(jsonFeed);
            }
        });
        // one bit per visible section
        int cardsVisible = 0;
        // Bits: 1 last songs, 2 planning, 4 news, 8 podcast, 16 html, 32 video podcast, 64 and 128
        // the two JSON feeds; the channels card is not counted. Last songs also needs a non-empty
        // url, the others only non-null settings.
        if (RadioTelveniaApplication.getInstance().getLastSongsSettings() != null && !RadioTelveniaApplication.getInstance().getLastSongsSettings().url.equals(""))
        {
            lastSongsCard.setVisibility(View.VISIBLE);
            cardsVisible |= 1;
        }
        else
        {
            lastSongsCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getPlanningSettings() != null)
        {
            planningCard.setVisibility(View.VISIBLE);
            cardsVisible |= 2;
        }
        else
        {
            planningCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getNewsSettings() != null)
        {
            newsCard.setVisibility(View.VISIBLE);
            cardsVisible |= 4;
        }
        else
        {
            newsCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getPodcastSettings() != null)
        {
            podcastCard.setVisibility(View.VISIBLE);
            // The podcast, html, video podcast and feed cards take their label from the settings
            // title; last songs, planning and news keep the label from the layout.
            podcastText.setText(RadioTelveniaApplication.getInstance().getPodcastSettings().title);
            cardsVisible |= 8;
        }
        else
        {
            podcastCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getHtmlSettings() != null)
        {
            htmlCard.setVisibility(View.VISIBLE);
            AppSettings htmlSettings = RadioTelveniaApplication.getInstance().getHtmlSettings();
            htmlText.setText(htmlSettings.title);
            cardsVisible |= 16;
        }
        else
        {
            htmlCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getVideoPodcastSettings() != null)
        {
            videoPodcastCard.setVisibility(View.VISIBLE);
            videoPodcastText.setText(RadioTelveniaApplication.getInstance().getVideoPodcastSettings().title);
            cardsVisible |= 32;
        }
        else
        {
            videoPodcastCard.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getJsonFeed1Settings() != null)
        {
            jsonFeed1Card.setVisibility(View.VISIBLE);
            jsonFeed1Text.setText(RadioTelveniaApplication.getInstance().getJsonFeed1Settings().title);
            cardsVisible |= 64;
        }
        else
        {
            jsonFeed1Card.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getInstance().getJsonFeed2Settings() != null)
        {
            jsonFeed2Card.setVisibility(View.VISIBLE);
            jsonFeed2Text.setText(RadioTelveniaApplication.getInstance().getJsonFeed2Settings().title);
            cardsVisible |= 128;
        }
        else
        {
            jsonFeed2Card.setVisibility(View.GONE);
        }
        // The channels card needs both a TV and at least two configured streams. It is left out of
        // cardsVisible, so it neither triggers nor blocks the automatic open.
        if (RadioTelveniaApplication.getConfig().getStreams().size() > 1 && MainActivity.isTv())
        {
            channelsCard.setVisibility(View.VISIBLE);
        }
        else
        {
            channelsCard.setVisibility(View.GONE);
        }
        // when only one of these sections is available, open it directly
        Fragment fragment = null;
        // The value must equal one bit exactly. For example, only news configured gives 4 and
        // opens NewsFragment. News plus planning gives 6, matches no branch and leaves the menu
        // shown. The html (16) and feed (64, 128) bits never open on their own.
        if (cardsVisible != 1)
        {
            if (cardsVisible != 2)
            {
                if (cardsVisible != 4)
                {
                    if (cardsVisible == 8 && !podcastOpened)
                    {
                        // A lone podcast section opens after one second through showFragment.
                        // Unlike the other single sections, it therefore lands on the back stack;
                        // back on this menu it does not open again.
                        podcastOpened = true;
                        handler.postDelayed(() -> showPodcastFragment(), 1000);
                    }
                    else if (cardsVisible == 32)
                    {
                        // Opens within this same call, with no back stack entry, unlike the
                        // delayed podcast case.
                        fragment = PodcastCategoryListFragment.newInstance();
                    }
                }
                else
                {
                    fragment = NewsFragment.newInstance();
                }
            }
            else
            {
                fragment = PlanningFragment.newInstance();
            }
        }
        else
        {
            // Bit 1 is last songs, which opens LastSongsFragment, matching that card's click
            // handler.
            fragment = LastSongsFragment.newInstance();
        }
        // The direct opens replace this menu while its view is still being created and add no back
        // stack entry.
        if (fragment != null)
        {
            replaceFragment(fragment, false);
        }
        return rootView;
    }

    /**
     * A pending automatic open is dropped with the view, as when another card was tapped first.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Passing null removes every pending callback and message on this handler, not just the
        // podcast open.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Releases the activity reference taken in onAttach.
        host = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The header title lives in the activity layout. It is set to the menu name only while the
        // host reports the menu page as current, so a resume behind another page leaves that
        // page's title.
        AppCompatTextView headerBarTitle = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        if (host.getCurrentPage() == MainActivity.MENU_PAGE)
        {
            headerBarTitle.setText(R.string.tab_menu_name);
        }
    }
}
