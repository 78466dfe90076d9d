/*
 * Connects the app to Google Cast. One stored instance holds the activity, the route button, the
 * cast context, the session manager and the session listener. initCast builds that instance when
 * Google services are usable and a Cast app id exists, then wires and tints the route button and
 * returns whether casting was set up. onResume adds the session listener and onPause removes it,
 * so session events arrive only between those calls. When a session starts, the current podcast
 * episodes or the configured station streams become a Cast queue, which is loaded on the receiver,
 * and the content type of the starting item goes to the ContentTypeListener.
 */
package app.integration;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import app.fragments.PodcastDetailsFragment;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.ExpandedControlsActivity;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import models.AppSettings;
import models.PodcastCategory;

import java.util.ArrayList;

public class CastManager {

    public final static String TAG = "CastManager";

    /**
     * Set by initCast and replaced by each later successful call. It stays null when casting is
     * unavailable, which onPause and onResume check through isInitialized.
     */
    private static CastManager instance = null;

    /**
     * Created in initCast, added in onResume and removed in onPause; the same object must reach
     * both calls so that removal finds it.
     */
    private SessionManagerListener sessionListener;
    private SessionManager sessionManager;
    private CastContext castContext;
    /**
     * Refreshed from the session manager in onResume and onSessionStarted, and cleared in onPause.
     */
    private CastSession castSession;
    private FragmentActivity activity;
    private MediaRouteButton mediaRouteButton;

    /**
     * Receives the content type of the starting item once a queue load succeeds.
     */
    ContentTypeListener contentTypeListener;

    /**
     * Only stores the references; initCast fills in the Cast objects afterwards.
     */
    private CastManager(ContentTypeListener contentTypeListener, FragmentActivity activity, MediaRouteButton mediaRouteButton) {

        this.contentTypeListener = contentTypeListener;
        this.activity = activity;
        this.mediaRouteButton = mediaRouteButton;
    }

    /**
     * Read from the application object; a null id makes isCastAvailable return false.
     */
    public static String getCastAppId() {

        Log.d(TAG, "getGoogleCastAppId " + RadioTelveniaApplication.getInstance().getGoogleCastAppId());

        return RadioTelveniaApplication.getInstance().getGoogleCastAppId();
    }

    private static CastManager getInstance() {

        return instance;
    }

    /**
     * Returns false and leaves any earlier instance in place when Google services are disabled,
     * the app id is null, or Play services report anything other than SUCCESS.
     */
    public static boolean initCast(ContentTypeListener contentTypeListener, FragmentActivity activity, MediaRouteButton mediaRouteButton, int tintColor) {

        Log.d(TAG, "init");

        if (CastManager.isCastAvailable()) {

            // Cast needs Google Play services to be available
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS)
            {

                // The instance is assigned before the steps below because they, and
                // styleMediaRouteButton, reach it through getInstance().
                CastManager.instance = new CastManager(contentTypeListener, activity, mediaRouteButton);

                if (CastManager.getInstance().sessionListener == null) {

                    CastManager.getInstance().sessionListener = new CastSessionListener();
                }

                // Binds the button to the Cast route selector; setAlwaysVisible keeps the button
                // shown even when no route is found.
                CastButtonFactory.setUpMediaRouteButton(activity, CastManager.getInstance().mediaRouteButton);

                CastManager.getInstance().mediaRouteButton.setAlwaysVisible(true);

                // getSharedInstance returns the process-wide Cast context, and its session manager
                // is the one onResume and onPause use.
                CastManager.getInstance().castContext = CastContext.getSharedInstance(activity);

                CastManager.getInstance().sessionManager = CastManager.getInstance().castContext.getSessionManager();

                styleMediaRouteButton(activity, tintColor);

                return true;
            }
        }
        return false;
    }

    public static boolean initCastFromListener(ContentTypeListener contentTypeListener, MediaRouteButton mediaRouteButton, int tintColor) {

        // The listener must itself be a FragmentActivity, otherwise this cast throws
        // ClassCastException.
        return initCast(contentTypeListener, (FragmentActivity) contentTypeListener, mediaRouteButton, tintColor);
    }

    public static boolean isCastAvailable() {

        // Any NullPointerException raised while reading the setting or the app id yields false
        // instead of propagating.
        try {

            return !MainActivity.isGoogleServicesDisabled() && CastManager.getCastAppId()!=null;

        } catch (NullPointerException e) {

            Log.e(TAG, e.toString());

            return false;
        }
    }

    public static boolean isInitialized() {

        return CastManager.getInstance() != null;
    }

    /**
     * Builds one live queue item per station, in the same order as getStreams(). onSessionStarted
     * finds the start position with indexOf on that list, so the order must not change.
     */
    private ArrayList<MediaQueueItem> buildStationQueue() {

        ArrayList<MediaQueueItem> queueItems = new ArrayList<>();

        ArrayList<AppSettings> radioAndWebCams = new ArrayList<>(RadioTelveniaApplication.getConfig().getStreams());

        // Item ids run from 1 to n in list order, so the station at position i gets id i + 1.
        for (int i = 0; i < radioAndWebCams.size(); i++) {

            AppSettings item = radioAndWebCams.get(i);

            String rtTitle = item.title;
            String rtSubtitle = item.subtitle;

            String streamURL = item.url;

            // A URL containing the first host name gets it replaced by the second; every other URL
            // is used unchanged.
            if(streamURL.contains("relay.media-host.example")) {

                streamURL = streamURL.replace("relay.media-host.example","direct.media-host.example");
            }

            String streamContentType;
            int streamMetaType;

            // Only the exact type AudioLive is sent as MP3 audio with music-track metadata; every
            // other type is sent as MP4 video with movie metadata.
            if (item.type.equals("AudioLive")) {

                streamContentType = "audio/mp3";
                streamMetaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;

            } else {

                streamContentType = "video/mp4";
                streamMetaType = MediaMetadata.MEDIA_TYPE_MOVIE;
            }

            MediaMetadata rtMetadata = new MediaMetadata(streamMetaType);
            rtMetadata.putString(MediaMetadata.KEY_TITLE, rtTitle);
            rtMetadata.putString(MediaMetadata.KEY_SUBTITLE, rtSubtitle);
            rtMetadata.putString(MediaMetadata.KEY_ARTIST, rtSubtitle);
            rtMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, "");
            rtMetadata.addImage(new WebImage(Uri.parse(item.imageUrl)));
            rtMetadata.addImage(new WebImage(Uri.parse(item.imageUrl)));

            // Station streams are marked live, so the receiver treats them as having no fixed
            // duration.
            MediaInfo mediaInfo = new MediaInfo.Builder(streamURL)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType(streamContentType)
                    .setMetadata(rtMetadata)
                    .build();

            // Autoplay moves to the next item when one ends, and the preload time of 20 seconds
            // lets the receiver start loading the next item that long before the current one
            // finishes.
            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .setItemId(i + 1)
                    .build();

            queueItems.add(queueItem);
        }

        return queueItems;
    }

    /**
     * Builds one item per podcast in PodcastDetailsFragment.podcasts, with ids 1 to n in list
     * order. It returns an empty list unless a current episode is set and that list is non-empty,
     * which is the same test onSessionStarted uses to pick this builder.
     */
    private ArrayList<MediaQueueItem> buildEpisodeQueue() {

        ArrayList<MediaQueueItem> queueItems = new ArrayList<>();

        if (RadioTelveniaApplication.currentEpisode != null && PodcastDetailsFragment.podcasts != null && !PodcastDetailsFragment.podcasts.isEmpty()) {

            ArrayList<PodcastCategory> episodes = new ArrayList<>(PodcastDetailsFragment.podcasts);

            for (int i = 0; i < episodes.size(); i++) {

                PodcastCategory item = episodes.get(i);

                String streamContentType = "audio/mp3";
                int streamMetaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;

                // Only a mediaType of video switches the item to MP4 video; any other value stays
                // MP3 audio.
                if (item.mediaType.equals("video")) {

                    streamContentType = "video/mp4";
                    streamMetaType = MediaMetadata.MEDIA_TYPE_MOVIE;
                }

                MediaMetadata rtMetadata = new MediaMetadata(streamMetaType);
                rtMetadata.putString(MediaMetadata.KEY_TITLE, item.title);
                rtMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.subtitle);
                rtMetadata.putString(MediaMetadata.KEY_ARTIST, item.subtitle);
                rtMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, RadioTelveniaApplication.getInstance().getAppName());
                rtMetadata.addImage(new WebImage(Uri.parse(item.imageUrl)));
                rtMetadata.addImage(new WebImage(Uri.parse(item.imageUrl)));

                // Episodes are sent as buffered media with a known length, unlike the live station
                // streams.
                MediaInfo mediaInfo = new MediaInfo.Builder(item.mediaUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(streamContentType)
                        .setMetadata(rtMetadata)
                        .build();

                MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                        .setAutoplay(true)
                        .setPreloadTime(20)
                        .setItemId(i + 1)
                        .build();

                queueItems.add(queueItem);
            }
        }
        return queueItems;
    }

    /**
     * Stops session events by removing the listener and drops the cached session; it always
     * returns false.
     */
    public static boolean onPause() {

        Log.d(TAG, "onPause");

        if (CastManager.isInitialized() && CastManager.getInstance().sessionManager != null) {

            CastManager.getInstance().sessionManager.removeSessionManagerListener(CastManager.getInstance().sessionListener);

            CastManager.getInstance().castSession = null;
        }

        return false;
    }

    /**
     * Takes up a session that may already be running, then subscribes again. It does nothing and
     * returns false when there is no instance or no session manager.
     */
    public static boolean onResume() {

        Log.d(TAG, "onResume");

        if (CastManager.isInitialized() && CastManager.getInstance().sessionManager != null) {

            CastManager.getInstance().castSession = CastManager.getInstance().sessionManager.getCurrentCastSession();

            CastManager.getInstance().sessionManager.addSessionManagerListener(CastManager.getInstance().sessionListener);

            return true;
        }

        return false;
    }

    /**
     * Reads the remote-indicator drawable from the MediaRouter theme, tints it with tintColor and
     * sets it on the stored button. Any exception is only logged, and the button keeps its default
     * icon.
     */
    private static void styleMediaRouteButton(Context context, int tintColor) {

        // Style the Cast button.
        TypedArray typedArray = null;
        try {

            typedArray = new ContextThemeWrapper(context, R.style.Theme_MediaRouter)
                    .obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton,
                            R.attr.mediaRouteButtonStyle, 0);

            Drawable drawable = typedArray.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);

            // The TypedArray is recycled right after the drawable is read; the drawable stays
            // usable afterwards.
            typedArray.recycle();

            if (drawable != null) {

                DrawableCompat.setTint(drawable, tintColor);

                // Copying the button's current drawable state makes the new icon match the
                // button's present state.
                drawable.setState(CastManager.getInstance().mediaRouteButton.getDrawableState());

                CastManager.getInstance().mediaRouteButton.setRemoteIndicatorDrawable(drawable);
            }


        } catch (Exception ex) {

            Log.e(TAG, "func setMediaRouteButtonColor: " + ex.toString());
        }
    }

    /**
     * Called from the session listener's onSessionStarted. It rebuilds the options menu and caches
     * the new session. When the session has a remote media client, it loads a full queue and
     * registers a status callback that fires once.
     */
    private void onSessionStarted() {

        Log.d(TAG, "SessionManagerListener onSessionStarted 1");

        activity.invalidateOptionsMenu();

        CastManager.getInstance().castSession = CastManager.getInstance().sessionManager.getCurrentCastSession();

        final RemoteMediaClient remoteClient = CastManager.getInstance().castSession.getRemoteMediaClient();

        if (remoteClient != null) {

            ArrayList<MediaQueueItem> queueItems;
            ArrayList<?> audios;
            Object currentAudio;

            // The episode queue is used whenever a current episode is set and the podcast list is
            // non-empty. Otherwise the station queue is used, starting from MyBass.instance's
            // current item.
            if (RadioTelveniaApplication.currentEpisode != null && PodcastDetailsFragment.podcasts != null && !PodcastDetailsFragment.podcasts.isEmpty()) {

                queueItems = buildEpisodeQueue();

                audios = PodcastDetailsFragment.podcasts;

                currentAudio = RadioTelveniaApplication.currentEpisode;

            } else {

                queueItems = buildStationQueue();

                audios = RadioTelveniaApplication.getConfig().getStreams();

                currentAudio = MyBass.instance.getCurrentItem();
            }

            // A position in audios is used as a position in queueItems. This holds only because
            // both lists are built in the same order. An item not in the list starts the first.
            final int startIndex = Math.max(0, audios.indexOf(currentAudio));

            final MediaQueueData queueData = new MediaQueueData.Builder()
                    .setItems(queueItems)
                    .build();

            // Read before loading so the callback can report it; the builders only set audio/mp3
            // or video/mp4.
            final String startContentType = queueItems.get(startIndex).getMedia().getContentType();

            // The whole queue is loaded with autoplay; the jump in the result callback then moves
            // playback to the start item.
            remoteClient.load(new MediaLoadRequestData.Builder()
                    .setAutoplay(Boolean.TRUE)
                    .setQueueData(queueData)
                    .build())
                    .setResultCallback(
                            new ResultCallback<RemoteMediaClient.MediaChannelResult>() {

                                @Override
                                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {

                                    Log.d(TAG, "SessionManagerListener onResult " + result.getStatus());

                                    // On failure the status is only logged, with no content-type
                                    // report and no jump.
                                    if (result.getStatus().isSuccess()) {

                                        Log.d(TAG, "SessionManagerListener startIndex " + startIndex + " startContentType " + startContentType);

                                        contentTypeListener.onContentTypeChanged(startContentType);

                                        // Jumps by startIndex + 1, matching the setItemId(i + 1)
                                        // when each queue item was built.
                                        remoteClient.queueJumpToItem(startIndex + 1, null);
                                    }
                                }
                            });

            // Every override except onStatusUpdated only calls the base method and logs.
            remoteClient.registerCallback(new RemoteMediaClient.Callback() {

                @Override
                public void onAdBreakStatusUpdated() {

                    super.onAdBreakStatusUpdated();

                    Log.d(TAG, "remoteMediaClient onAdBreakStatusUpdated");
                }

                @Override
                public void onMediaError(@NonNull MediaError error) {

                    super.onMediaError(error);

                    Log.d(TAG, "remoteMediaClient onMediaError");
                }

                @Override
                public void onMetadataUpdated() {

                    super.onMetadataUpdated();

                    Log.d(TAG, "remoteMediaClient onMetadataUpdated");
                }

                @Override
                public void onPreloadStatusUpdated() {

                    super.onPreloadStatusUpdated();

                    Log.d(TAG, "remoteMediaClient onPreloadStatusUpdated");
                }

                @Override
                public void onQueueStatusUpdated() {

                    super.onQueueStatusUpdated();

                    Log.d(TAG, "remoteMediaClient onQueueStatusUpdated");
                }

                @Override
                public void onSendingRemoteMediaRequest() {

                    super.onSendingRemoteMediaRequest();

                    Log.d(TAG, "remoteMediaClient onSendingRemoteMediaRequest");
                }

                @Override
                public void onStatusUpdated() {

                    super.onStatusUpdated();

                    Log.d(TAG, "remoteMediaClient onStatusUpdated");

                    // The first status update opens ExpandedControlsActivity and then unregisters
                    // this callback, so the screen opens once per registration.
                    Intent intent = new Intent(activity, ExpandedControlsActivity.class);

                    activity.startActivity(intent);
                    remoteClient.unregisterCallback(this);
                }

                @Override
                public void zza(int[] itemIds) {

                    super.zza(itemIds);

                    Log.d(TAG, "remoteMediaClient zza");
                }

                @Override
                public void zzb(int[] itemIds, int position) {

                    super.zzb(itemIds, position);

                    Log.d(TAG, "remoteMediaClient zzb");
                }

                @Override
                public void zzd(int[] itemIds) {

                    super.zzd(itemIds);

                    Log.d(TAG, "remoteMediaClient zzd");
                }

            });
        }

    }

    /**
     * Static, so it holds no reference to an instance; each event looks up the current instance
     * through getInstance(), which needs a successful initCast.
     */
    private static class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarted(@NonNull Session session, @NonNull String sessionId) {

            CastManager.getInstance().onSessionStarted();
        }

        @Override
        public void onSessionEnding(@NonNull Session session) {

            Log.d(TAG, "SessionManagerListener onSessionEnding");
        }

        @Override
        public void onSessionStarting(@NonNull Session session) {

            Log.d(TAG, "SessionManagerListener onSessionStarting");
        }

        @Override
        public void onSessionEnded(@NonNull Session session, int error) {

            Log.d(TAG, "SessionManagerListener onSessionEnded");
        }

        @Override
        public void onSessionResuming(@NonNull Session session, @NonNull String sessionId) {

            Log.d(TAG, "SessionManagerListener onSessionResuming");
        }

        @Override
        public void onSessionSuspended(@NonNull Session session, int reason) {

            Log.d(TAG, "SessionManagerListener onSessionSuspended");
        }

        @Override
        public void onSessionResumeFailed(@NonNull Session session, int error) {

            Log.d(TAG, "SessionManagerListener onSessionResumeFailed");
        }

        @Override
        public void onSessionResumed(@NonNull Session session, boolean wasSuspended) {

            Log.d(TAG, "SessionManagerListener onSessionResumed");

            // A resumed session only refreshes the menu; the queue is not loaded again.
            CastManager.getInstance().activity.invalidateOptionsMenu();
        }

        @Override
        public void onSessionStartFailed(@NonNull Session session, int error) {

            Log.d(TAG, "SessionManagerListener onSessionStartFailed");
        }

    }

    /**
     * Told the MIME type of the item that casting starts with.
     */
    public interface ContentTypeListener {

        void onContentTypeChanged(String contentType);
    }
}
