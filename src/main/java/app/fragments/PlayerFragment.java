/*
 * Drives the player page and links it to MyBass. onCreate resolves the stream and default images
 * and creates the MyBass instance with a media session; button clicks then go through startPlayer
 * and stopPlayer into MyBass. MyBass answers through the PlaybackCallback methods, which may
 * arrive on other threads and are moved to the main thread before views change. Playback state
 * sits in public statics shared with MyBass and the notification, while loading and the error are
 * per instance, and refreshViews redraws everything from them. A source change sets changingSource
 * so the next start spins the logo to the new image while playerLock is held.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.interfaces.RadioTelveniaInterface;

import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import models.AppSettings;
import models.PodcastCategory;
import models.SongItem;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

/**
 * The player page: the selected stream (or the episode the episode page hands over), its title,
 * logo and artwork over a blurred background, and a play/stop button. It creates MyBass, which
 * plays and runs the notification service, and takes its playback callbacks. The statics are the
 * playback state MyBass and the notification read.
 */
public class PlayerFragment extends Fragment implements MyBass.PlaybackCallback {

    /**
     * Log tag, also used as the media session's tag.
     */
    public static final String TAG = "PlayerFragment";

    /** The config's player settings; backgroundMode "bgOnair" keeps the default background. */
    public static AppSettings settings;
    /** The blur radius and sampling of the background. */
    public static int blurRadius = 10;
    public static int blurSampling = 8;
    /**
     * Set from the application in onCreate; shown whenever coverArt is null.
     */
    public static Bitmap defaultLogo;
    /** True from a start until MyBass has issued play. */
    public static boolean playbackPending;
    /**
     * As a static it survives recreation; onCreate falls back to the first stream when it is not
     * among the config's streams, which includes null on first creation.
     */
    public static AppSettings selectedStream;
    /**
     * Always the config's first stream, set in onCreate.
     */
    public static AppSettings defaultStream;
    /** The song on air: the newest of the songs API while a stream plays, null during a podcast. */
    public static SongItem currentSong;
    /**
     * Empty until onCreate or a start fills the titles, so the views show blank text before then.
     */
    public static String streamTitle = "";
    public static String streamSubtitle = "";
    /** The logo of what plays once loaded, or null for the default. */
    public static Bitmap coverArt;
    public static Bitmap defaultArt;

    ImageView logoView;
    ImageView artworkView;
    ImageView blurredView;
    /**
     * The station cover, set as the blurred background in onCreateView; refreshViews never changes
     * it.
     */
    Bitmap defaultLogoBitmap;
    /** Set at first and by whoever changes what plays: the next start turns the new logo in. */
    public boolean changingSource = true;
    /** Held while the logo turns; the episode page waits for it before starting. */
    public final Lock playerLock = new StampedLock().asWriteLock();

    /**
     * Posts callbacks from other threads, and the delayed end of an episode, to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView titleView;
    private TextView subtitleView;
    private TextView errorView;
    private ProgressBar loadingView;
    private Button playButton;
    /**
     * Set by setLoading and showBuffering; showControls and onPlaybackReset clear it.
     */
    private boolean loading;
    /**
     * Shown while non-null; every start clears it.
     */
    private String errorMessage;
    /**
     * The observer sets it as the lifecycle pauses, so the onPause that follows can tell a
     * lifecycle pause from a request by MyBass.
     */
    private boolean lifecyclePause;

    /**
     * currentPodcast stays set after a stop, so an episode counts here until onPodcastEnd clears
     * it or a start without a selected episode replaces it.
     */
    public static boolean isPodcast() {
        return RadioTelveniaApplication.currentPodcast != null;
    }

    /**
     * Only forwards the handle MyBass holds.
     */
    public static int getChannel() {
        return MyBass.getStreamHandle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again on every creation, so the settings follow the current config.
        settings = RadioTelveniaApplication.getConfig().getSection("player");
        ArrayList<AppSettings> streams = RadioTelveniaApplication.getConfig().getStreams();
        // get(0) throws when the config lists no stream, so at least one stream is required.
        defaultStream = streams.get(0);
        if (!streams.contains(selectedStream)) {
            selectedStream = defaultStream;
        }
        // While an episode is current its titles are kept, so a recreated page still shows the
        // episode.
        if (!isPodcast()) {
            streamTitle = selectedStream.title;
            streamSubtitle = selectedStream.subtitle;
        }
        RadioTelveniaApplication application = RadioTelveniaApplication.getInstance();
        defaultLogo = application.getRadioLogo();
        defaultLogoBitmap = application.getStationCoverBitmap();
        defaultArt = application.getDefaultBitmap();
        // The lifecycle's pause and MyBass's onPause share one method: the lifecycle marks its own.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_PAUSE) {
                lifecyclePause = true;
            }
        });
        // Each creation makes a new active session and replaces MyBass.instance, through which
        // every later call in this class goes; initBass runs only after that assignment.
        MediaSessionCompat mediaSession = new MediaSessionCompat(application, TAG);
        mediaSession.setActive(true);
        MyBass.instance = new MyBass(this, application, mediaSession);
        MyBass.instance.initBass();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        blurredView = view.findViewById(R.id.player_blurred_background);
        artworkView = view.findViewById(R.id.player_artwork);
        logoView = view.findViewById(R.id.player_logo);
        titleView = view.findViewById(R.id.player_title);
        subtitleView = view.findViewById(R.id.player_subtitle);
        errorView = view.findViewById(R.id.player_error);
        loadingView = view.findViewById(R.id.player_loading);
        playButton = view.findViewById(R.id.player_play_button);
        playButton.setOnClickListener(this::onPlayClick);
        View channelsButton = view.findViewById(R.id.player_channels_button);
        channelsButton.setOnClickListener(this::onChannelsClick);
        // The channel chooser appears only when there is more than one stream to choose from.
        channelsButton.setVisibility(RadioTelveniaApplication.getConfig().getStreams().size() > 1 ? View.VISIBLE : View.GONE);
        blurredView.setImageBitmap(defaultLogoBitmap);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the current statics once the views exist, for example after recreation while a
        // stream plays.
        refreshViews();
    }

    /** Shows the title, subtitle and logo of what plays, the error, and the play or stop state. */
    public void refreshViews() {
        // Callbacks can arrive before the view exists or after it is destroyed; the views are then
        // left alone.
        if (getView() == null) {
            return;
        }
        titleView.setText(streamTitle);
        subtitleView.setText(streamSubtitle);
        // Both the logo and the large artwork show coverArt, falling back to the default logo.
        logoView.setImageBitmap(coverArt != null ? coverArt : defaultLogo);
        artworkView.setImageBitmap(coverArt != null ? coverArt : defaultLogo);
        errorView.setText(errorMessage);
        errorView.setVisibility(errorMessage != null ? View.VISIBLE : View.GONE);
        // The spinner shows from a start until onPlaybackReset clears playbackPending, the only
        // place this class clears it, or while MyBass reports loading.
        loadingView.setVisibility(loading || playbackPending ? View.VISIBLE : View.GONE);
        // The label follows MyBass's state, not a flag of this class.
        playButton.setText(MyBass.isStoppedOrPaused() ? R.string.layout_play : R.string.player_stop);
    }

    /** The play/stop button, and the notification's play action: starts when stopped, else stops. */
    public void onPlayClick(View view) {
        if (MyBass.isStoppedOrPaused()) {
            // a stopped episode plays again, as the page still shows it
            if (isPodcast()) {
                // startPlayer consumes selectedPodcast, so the current episode is handed back to
                // be played again instead of the stream.
                RadioTelveniaApplication.selectedPodcast = RadioTelveniaApplication.currentPodcast;
            }
            startPlayer(true);
        } else {
            stopPlayer();
        }
    }

    /**
     * Plays the episode the episode page selected, or else the selected stream. fromBeginning is a
     * start by the user (MyBass may then open the configured video instead).
     */
    public void startPlayer(boolean fromBeginning) {
        // selectedPodcast is a one-shot hand-over: it is read and cleared at once, so a later
        // start without a new selection plays the stream, and a null podcast also clears
        // currentPodcast, ending podcast mode.
        PodcastCategory podcast = RadioTelveniaApplication.selectedPodcast;
        RadioTelveniaApplication.selectedPodcast = null;
        RadioTelveniaApplication.currentPodcast = podcast;
        RadioTelveniaApplication.currentEpisode = podcast;
        String url;
        String imageUrl;
        if (podcast != null) {
            streamTitle = podcast.title;
            streamSubtitle = podcast.subtitle;
            url = podcast.url;
            imageUrl = podcast.imageUrl;
        } else {
            streamTitle = selectedStream.title;
            streamSubtitle = selectedStream.subtitle;
            url = selectedStream.url;
            imageUrl = selectedStream.imageUrl;
        }
        // Each start clears the old error and song and marks playback pending until MyBass reports
        // a reset.
        errorMessage = null;
        currentSong = null;
        playbackPending = true;
        // stopPlayer turns this off and only a start turns it back on.
        MyBass.endSyncEnabled = true;
        // The logo turns only on the first start and after a source change, not when the same
        // source restarts.
        if (changingSource) {
            changingSource = false;
            turnLogoTo(imageUrl);
        }
        // refreshViews follows at once, so the spinner appears through playbackPending without
        // waiting for a callback.
        MyBass.instance.playUrl(url, fromBeginning);
        refreshViews();
    }

    /** Stops playback; the stream is not reopened until the next start. */
    public void stopPlayer() {
        // Turned off before the stop; startPlayer sets it again.
        MyBass.endSyncEnabled = false;
        MyBass.instance.stopMusic();
    }

    /** Lets the user choose one of the config's streams, and plays it on the player page. */
    public void onChannelsClick(View view) {
        ArrayList<AppSettings> streams = RadioTelveniaApplication.getConfig().getStreams();
        // Titles are in config order, so the dialog's which index maps straight back into streams.
        String[] titles = new String[streams.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = streams.get(i).title;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.channels)
                .setItems(titles, (dialog, which) -> {
                    // The new stream has already been started when the player page is shown.
                    playStream(streams.get(which));
                    ((RadioTelveniaInterface) requireActivity()).showPage(MainActivity.PLAYER_PAGE);
                })
                .show();
    }

    /** Stops what plays and plays the stream, turning its logo in. */
    public void playStream(AppSettings stream) {
        selectedStream = stream;
        // Stopping first and setting changingSource makes startPlayer turn in the new stream's
        // logo.
        MyBass.instance.stopMusic();
        changingSource = true;
        startPlayer(true);
    }

    /** Loads the image of the new source and turns the logo to it (to the default when none). */
    private void turnLogoTo(String imageUrl) {
        // Loads through the application context, so the request is not bound to this fragment; a
        // failed or null url reaches onLoadFailed and turns the logo to the default.
        Glide.with(RadioTelveniaApplication.getAppContext()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                rotateLogo(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                rotateLogo(null);
            }

            // The bitmap is passed on, not kept by the target, so there is nothing to release when
            // the load is cleared.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Turns the logo once; LogoAnimationListener swaps in the bitmap on the way. */
    void rotateLogo(Bitmap bitmap) {
        // Already held while an earlier turn runs: this turn replaces it, and its end releases.
        playerLock.tryLock();
        // One full turn about the logo's centre, taking one second.
        Animation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setAnimationListener(new LogoAnimationListener(this, bitmap, false, rotation));
        logoView.startAnimation(rotation);
    }

    /**
     * Ends the hold rotateLogo took, so the episode page can start.
     */
    void onRotationEnd() {
        playerLock.unlock();
    }

    void setLogoBitmap(Bitmap bitmap) {
        // coverArt is what refreshViews and the notification read; null brings back the default
        // logo.
        coverArt = bitmap;
        logoView.setImageBitmap(bitmap != null ? bitmap : defaultLogo);
        updateNotification();
    }

    /** Rebuilds the media notification while PlayService shows it. */
    private static void updateNotification() {
        // Only while the foreground notification is up; otherwise there is nothing to rebuild.
        if (MyBass.foregroundActive) {
            MyBass.instance.updateNotification();
        }
    }

    /** MyBass calls back from its own threads too; the views change on the main thread. */
    private void onMain(Runnable change) {
        // On the main thread the change runs at once, before the callback returns; from other
        // threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else {
            mainHandler.post(change);
        }
    }

    @Override
    public void showStreamControls() {
        onMain(() -> {
            showControls();
            // Only a stream gets a song lookup; loadCurrentSong returns early during an episode.
            loadCurrentSong();
        });
    }

    @Override
    public void showPodcastControls() {
        onMain(this::showControls);
    }

    /** The stream or episode plays or has new metadata: the page and the notification show it. */
    private void showControls() {
        loading = false;
        refreshViews();
        updateNotification();
    }

    @Override
    public void onPlayStarted() {
        onMain(() -> {
            refreshViews();
            updateNotification();
            loadCurrentSong();
        });
    }

    /** Reads the songs API while a stream plays: its newest song is on air; the notification shows it. */
    private void loadCurrentSong() {
        AppSettings api = RadioTelveniaApplication.getConfig().getApiSettings();
        // No lookup during an episode, or when the config has no API section.
        if (isPodcast() || api == null) {
            return;
        }
        RadioTelveniaApplication.requestJson(api.apiUrl, response -> {
            try {
                ArrayList<SongItem> songs = SongItem.parseSongs(response);
                // The first entry is taken; an empty list clears the song.
                currentSong = songs.isEmpty() ? null : songs.get(0);
                updateNotification();
            } catch (JSONException e) {
                // A malformed reply leaves currentSong null, as startPlayer left it.
                Log.e(TAG, e.toString());
            }
        }, error -> Log.e(TAG, error.toString()));
    }

    /** MyBass reports 1 once the engine is ready; the page has one layout, so nothing changes. */
    @Override
    public void setPlayerMode(int mode) {
    }

    @Override
    public void setLoading(Boolean loading) {
        onMain(() -> {
            this.loading = loading;
            refreshViews();
        });
    }

    /**
     * Both the fragment's pause (its page was left) and MyBass's request to pause the stream (audio
     * focus lost, or regained after playback had stopped) arrive here.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A set flag means the page was left: playback continues and the flag is reset for the
        // next pause. Otherwise MyBass asked, and playback pauses.
        if (lifecyclePause) {
            lifecyclePause = false;
        } else {
            MyBass.instance.pause();
        }
    }

    @Override
    public void onError(String message) {
        onMain(() -> {
            errorMessage = message;
            refreshViews();
        });
    }

    /** The episode has ended: after delay seconds playback stops and the page shows the stream. */
    @Override
    public void onPodcastEnd(int delay, boolean timer) {
        // The delay applies only with timer set: delay 5 then waits 5000 ms. Without it the work
        // is still posted, so it runs after the current callback returns.
        mainHandler.postDelayed(() -> {
            stopPlayer();
            // With currentPodcast cleared, isPodcast is false and the next start plays the stream.
            RadioTelveniaApplication.currentPodcast = null;
            RadioTelveniaApplication.currentEpisode = null;
            streamTitle = selectedStream.title;
            streamSubtitle = selectedStream.subtitle;
            // Turns the logo straight back to the stream's image, without going through
            // changingSource.
            turnLogoTo(selectedStream.imageUrl);
            refreshViews();
        }, timer ? delay * 1000L : 0);
    }

    @Override
    public void onPlaybackStopped() {
        onMain(() -> {
            refreshViews();
            updateNotification();
        });
    }

    @Override
    public void showBuffering() {
        // Buffering shows as loading until showControls or onPlaybackReset clears it.
        setLoading(true);
    }

    @Override
    public void onResumed() {
        onMain(this::refreshViews);
    }

    @Override
    public void onPlaybackReset() {
        onMain(() -> {
            playbackPending = false;
            loading = false;
            refreshViews();
        });
    }
}
