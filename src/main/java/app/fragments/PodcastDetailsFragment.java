/*
 * Shows one podcast episode: cover, title and description, where tapping the cover plays audio,
 * opens a video or opens a web link. The episode list and index arrive as arguments; onCreate
 * copies them into static fields and picks the episode by index. Audio goes through the player
 * page's PlayerFragment, waiting if its lock is busy. Video goes to the host for YouTube urls and
 * to PlayVideoActivity otherwise. The activity's back button is shown while this fragment is
 * resumed on non-TV devices and hidden whenever it pauses.
 */
package app.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.integration.AppUtils;
import app.integration.Strings;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import models.PodcastCategory;

import java.util.ArrayList;

public class PodcastDetailsFragment extends Fragment
{
    public static final String TAG = "PodcastDetailsFragment";

    /**
     * Static, so it holds the list from whichever instance ran onCreate last, shared by every
     * instance.
     */
    public static ArrayList<PodcastCategory> podcasts;

    /**
     * Index into podcasts, also static and overwritten by each onCreate that has arguments; starts
     * at 0.
     */
    public static Integer position = 0;

    /**
     * Stays null without arguments or a list. onCreateView then leaves the views unfilled and sets
     * no click handler.
     */
    private PodcastCategory podcast;

    private RadioTelveniaInterface host;

    private View rootView;

    private LinearLayout detailsLayout;

    private FrameLayout overlay;

    private AppCompatImageView coverImage;

    private AppCompatImageView playImage;

    private AppCompatTextView titleText;

    private AppCompatTextView descriptionText;

    /**
     * Gets the focus background while the cover has focus on TV.
     */
    private LinearLayout focusLayer;


    /**
     * Uses this fragment's podcast field, so onCreate must have found one; the title passed is the
     * localized "video_on_demand" string.
     */
    private void playVideo() {
        PlayVideoActivity.start(getContext(), podcast.url, Strings.get("video_on_demand"));
    }

    /**
     * podcasts is the episode list and position the index into it. position is unboxed, so it
     * must not be null.
     */
    public static PodcastDetailsFragment newInstance(ArrayList<PodcastCategory> podcasts, Integer position) {
        PodcastDetailsFragment fragment = new PodcastDetailsFragment();
        Bundle args = new Bundle();
        // The list goes in as Serializable, so its PodcastCategory items must serialize too when
        // the Bundle is saved.
        args.putSerializable("param2", podcasts);
        args.putInt("param3", position);
        fragment.setArguments(args);
        return fragment;
    }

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
            PodcastDetailsFragment.podcasts = (ArrayList<PodcastCategory>) getArguments().getSerializable("param2");
            PodcastDetailsFragment.position = getArguments().getInt("param3", 0);
            if (PodcastDetailsFragment.podcasts != null)
            {
                // get throws IndexOutOfBoundsException unless 0 <= position < podcasts.size().
                podcast = PodcastDetailsFragment.podcasts.get(position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_podcast_details, container, false);

        detailsLayout = (LinearLayout) rootView.findViewById(R.id.podcast_details_main_layout);
        overlay = (FrameLayout) rootView.findViewById(R.id.podcast_details_overlay);
        coverImage = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_cover_imageview);
        playImage = (AppCompatImageView) rootView.findViewById(R.id.podcast_details_play_imageview);
        titleText = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_title_textview);
        descriptionText = (AppCompatTextView) rootView.findViewById(R.id.podcast_details_description_textview);
        focusLayer = (LinearLayout) rootView.findViewById(R.id.podcast_details_focus_layer);
        titleText.setTextColor(MainActivity.textColor);
        descriptionText.setTextColor(MainActivity.textColor);
        coverImage.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (MainActivity.isTv())
                {
                    // Resource id 0 clears the background when focus leaves.
                    focusLayer.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
                }
            }
        });
        if (podcast != null)
        {
            titleText.setText(podcast.title);
            if (!podcast.description.equals(""))
            {
                // drop object replacement characters left in the converted text
                String plain = AppUtils.htmlToText(podcast.description).replaceAll("\\n\\n\\uFFFC", "");
                // A U+FFFC preceded by two newlines loses all three characters in the first pass;
                // any U+FFFC left is removed alone by this second pass.
                plain = plain.replaceAll("\\uFFFC", "");
                descriptionText.setText(plain);
            }
            else
            {
                // With no description, the title and cover are centered in the layout.
                detailsLayout.setGravity(Gravity.CENTER);
                descriptionText.setVisibility(View.GONE);
            }
            try
            {
                // The station cover bitmap is the placeholder while the image loads. If Glide
                // throws IllegalArgumentException, that bitmap is set directly instead.
                Glide.with(getContext())
                        .load(podcast.imageUrl)
                        .transform(AppUtils.getCoverTransformation())
                        .placeholder(new BitmapDrawable(getResources(), RadioTelveniaApplication.getInstance().getStationCoverBitmap()))
                        .into(coverImage);
            }
            catch (IllegalArgumentException ex)
            {
                Log.e(TAG, ex.toString());
                coverImage.setImageBitmap(RadioTelveniaApplication.getInstance().getStationCoverBitmap());
            }
            // Empty and the literal string "null" both count as absent. A playable url wins over a
            // link; with neither, the cover gets no click handler.
            if (!podcast.url.equals("") && !podcast.url.equals("null"))
            {
                coverImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A type containing "video" opens as video; any other type plays as audio.
                        if (podcast.type.contains("video"))
                        {
                            openPodcast(podcast);
                        }
                        else
                        {
                            playAudio(podcast);
                        }
                    }
                });
            }
            else if (!podcast.link.equals("") && !podcast.link.equals("null"))
            {
                // For link-only episodes the play image shows the touch icon instead.
                playImage.setImageResource(R.drawable.ic_touch_app_24dp);
                coverImage.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // The link opens through the host 250 ms after the tap.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                host.openUrl(podcast.link);
                            }
                        }, 250);
                    }
                });
            }
        }
        return rootView;
    }

    /**
     * Stops current playback and flags the player page as changing source. It then starts the
     * chosen episode once the wait below has passed.
     */
    private void playAudio(PodcastCategory podcast)
    {
        PlayerFragment fragment = (PlayerFragment) MainActivity.getInstance().getPageFragment(MainActivity.PLAYER_PAGE);
        MyBass.instance.stopMusic();
        fragment.changingSource = true;
        // give a busy player time to release its lock
        long waitPlayer = 0;
        // If tryLock succeeds, the lock was free: it is released at once and the start is posted
        // with no delay. If another holder has it, the start waits 1100 ms and does not take the
        // lock again.
        if (fragment.playerLock.tryLock())
        {
            fragment.playerLock.unlock();
        }
        else
        {
            waitPlayer = 1100;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The episode is published through the application's static selectedPodcast before
                // startPlayer(false) runs; then the player page is shown and refreshed.
                RadioTelveniaApplication.selectedPodcast = podcast;
                fragment.startPlayer(false);
                host.showPage(MainActivity.PLAYER_PAGE);
                host.refreshPlayer();
            }
        }, waitPlayer);
    }

    private void openPodcast(PodcastCategory podcast)
    {
        // Stops audio and the player page's playback when that page exists; the url comes from
        // this fragment's podcast, the same object the click passes in.
        PlayerFragment fragment = (PlayerFragment) MainActivity.getInstance().getPageFragment(MainActivity.PLAYER_PAGE);
        if (fragment != null)
        {
            MyBass.instance.stopMusic();
            fragment.stopPlayer();
        }
        // YouTube urls go to the host; any other video starts PlayVideoActivity after 250 ms.
        if (this.podcast.url.contains("youtube.com"))
        {
            host.openUrl(this.podcast.url);
        }
        else
        {
            new Handler().postDelayed(() -> playVideo(), 250);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the activity's back button whenever this fragment pauses, on TV as well.
        AppCompatImageButton back = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        back.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppCompatImageButton back = (AppCompatImageButton) getActivity().findViewById(R.id.back_imagebutton);
        // On TV the button stays hidden.
        if (!MainActivity.isTv())
        {
            back.setVisibility(View.VISIBLE);
        }
    }
}
