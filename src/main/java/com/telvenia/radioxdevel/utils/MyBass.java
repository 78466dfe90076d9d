/*
 * Plays one network audio stream at a time, live radio or a podcast, through the BASS library, and
 * keeps the Android foreground service, notification, media session and audio focus in step with
 * it. playUrl records the URL and either calls playMusic directly or starts PlayService, whose
 * onStartCommand reaches playMusic through the static instance. playMusic runs UrlOpener on a
 * worker thread, which opens a new stream or resumes a paused one, attaches the BASS syncs and
 * broadcasts a start-foreground request back to the service. The syncs and the monitorTimer poll
 * react to stalls, finished downloads and stream ends, mostly by reopening the current URL through
 * playCurrentUrl. Most state is static and shared with the service and the notification builder,
 * and initBass must succeed before any open, because it creates monitorTimer and the volume values
 * the notification reads.
 */
package com.telvenia.radioxdevel.utils;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.fragments.PlayerFragment;

import com.un4seen.bass.BASS;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.NotificationPlayerActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import models.AppSettings;

import app.integration.AppUtils;
import app.integration.Strings;

import java.nio.ByteBuffer;

/**
 * Static fields let the nested PlayService and static helpers such as buildNotification reach the
 * stream, context and session without a MyBass reference; each constructor call overwrites the
 * static context and session.
 */
public class MyBass {

    /**
     * playFromService dereferences this field, so it must hold a MyBass before PlayService or
     * BackupWorker starts playing.
     */
    public static MyBass instance;
    private static Context context;
    static MediaSessionCompat mediaSession;

    private static final String TAG = MyBass.class.getSimpleName();

    /**
     * BASS state of the channel captured at the latest focus loss; an AUDIOFOCUS_GAIN compares it
     * with the current state, so it keeps its value from one loss to the next gain.
     */
    private int wasActive;
    public static AudioManager audioManager;
    /**
     * Music-stream volume from before a transient focus loss lowered it; null means there is
     * nothing to restore, and the gain branch restores it and clears it.
     */
    private Integer savedVolume;
    /**
     * maxVolume and currentVolume are read from AudioManager in initBass; buildNotification
     * unboxes currentVolume, so initBass must run before any notification is built.
     */
    public static Integer maxVolume;
    public static Integer currentVolume;
    public static Integer volumeStep = 5;
    /**
     * Set true by PlayService.onStartCommand and false when that start fails or stopPlayback runs;
     * playUrl reads it to choose between calling playMusic directly and starting the service.
     */
    public static Boolean serviceStarted = false;
    /**
     * True while PlayService holds the foreground; the stop-foreground branch reads it to decide
     * whether to call stopSelf.
     */
    public static Boolean foregroundActive = false;
    public static Boolean initialized = false;
    /**
     * Gate for endSyncRunnable: when false, the runnable only clears retryCount and connectionLost
     * and does not reconnect.
     */
    public static Boolean endSyncEnabled = false;
    private static PlayMode mode = null;

    /**
     * Last URL given to playUrl or setUrlStream; playCurrentUrl falls back to the selected
     * stream's URL when this is null.
     */
    private String url;
    /**
     * Current BASS stream handle, 0 when creation failed; UrlOpener.open writes it under lock
     * after each create.
     */
    private static int streamHandle;
    /** The handle whose syncs are set, so that a resume does not set them twice. */
    private static int syncedHandle;
    public NotificationManager notificationManager;
    /**
     * Set by downloadSyncProc when a live download ends, so the end sync that follows takes the
     * reconnect path and clears the flag.
     */
    private Boolean connectionLost = false;

    /**
     * Cache of the last values published to the media session; the session is updated only when
     * one of them differs, and -1 matches no playback state, so the first call always publishes.
     */
    private static String lastTitle   = "";
    private static String lastArtist  = "";
    private static String lastAlbum   = "";
    private static int lastPlaybackState = -1;

    /**
     * Poll of the channel state, created in initBass and posted by open, resume and the stall
     * sync; it runs on the looper that handler is bound to.
     */
    Runnable monitorTimer;
    /**
     * A Handler built with no looper binds to the looper of the thread that constructs MyBass, so
     * monitorTimer runs there.
     */
    Handler handler = new Handler();
    /**
     * openGeneration is bumped under lock at the start of each open; an open whose id is no longer
     * the latest when its blocking create returns frees its new handle. Example: open A takes id
     * 1, open B takes id 2 before A's create returns, so A frees its handle and only B's is kept.
     */
    Object lock = new Object();
    int openGeneration = 0;
    /**
     * Counts 200 ms polls in which the channel is neither stopped nor playing; past 300 polls,
     * about 60 seconds, the monitor stops and retries.
     */
    double stallCount = 0;

    public PlaybackCallback callback;
    /**
     * UI hooks. open and resume run on a worker thread and call onPlayStarted, showBuffering and
     * onError from it, while other calls are posted to the main looper, so implementations must
     * handle both threads.
     */
    public interface PlaybackCallback {
        void showStreamControls();
        void onPlayStarted();
        void showPodcastControls();
        void setPlayerMode(int mode);
        void setLoading(Boolean loading);
        void onPause();
        void onError(String message);
        void onPodcastEnd(int delay, boolean timer);
        void onPlaybackStopped();
        void showBuffering();
        void onResumed();
        void onPlaybackReset();
    }

    /**
     * A permanent loss asks the UI to pause, a transient loss mutes the music stream, a duckable
     * loss lowers it to 1, and a later gain restores the saved volume.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "AUDIOFOCUS focusChange " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d(TAG, "AUDIOFOCUS_LOSS");
                // Recorded so a later AUDIOFOCUS_GAIN can tell whether the channel was playing
                // before focus was lost.
                wasActive = BASS.BASS_ChannelIsActive(getStreamHandle());
                if (wasActive == BASS.BASS_ACTIVE_PLAYING) {
                    callback.onPause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                wasActive = BASS.BASS_ChannelIsActive(getStreamHandle());
                if (wasActive == BASS.BASS_ACTIVE_PLAYING) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Volumes of 0 or 1 are left alone and not saved. Example: volume 8 is saved,
                    // the stream is set to 0, and the gain branch sets it back to 8.
                    if (currentVolume > 1) {
                        savedVolume = currentVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                wasActive = BASS.BASS_ChannelIsActive(getStreamHandle());
                if (wasActive == BASS.BASS_ACTIVE_PLAYING) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Same rule as the transient case, but the stream is lowered to 1 instead of
                    // muted.
                    if (currentVolume > 1) {
                        savedVolume = currentVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.d(TAG, "AUDIOFOCUS_GAIN");
                int statusActive = BASS.BASS_ChannelIsActive(getStreamHandle());
                // If playback was running before the loss and the channel is now stopped or
                // paused, the UI gets onPause rather than a restart.
                if (wasActive == BASS.BASS_ACTIVE_PLAYING &&
                        (statusActive == BASS.BASS_ACTIVE_STOPPED || statusActive == BASS.BASS_ACTIVE_PAUSED)) {
                    callback.onPause();
                }
                // Only a transient loss saves a volume; clearing it afterwards keeps a later gain
                // from restoring it again, and onResumed fires only in this case.
                if (savedVolume != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    savedVolume = null;
                    callback.onResumed();
                }
            } else {
                Log.d(TAG, "AUDIOFOCUS focusChange2 " + focusChange);
            }
        }
    };

    /**
     * Stores the callback and overwrites the shared static context and session; BASS is not
     * touched here, so initBass must follow before playback.
     */
    public MyBass(PlaybackCallback callback, Context context, MediaSessionCompat mediaSession) {
        this.callback = callback;
        MyBass.context = context;
        MyBass.mediaSession = mediaSession;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Foreground service that owns notification 607 while audio plays; each start triggers a play,
     * and a local receiver moves it in and out of the foreground.
     */
    public static class PlayService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            try {
                Log.d(TAG, "play step 8");
                // Set before playing so that later playUrl calls go straight to playMusic instead
                // of starting the service again.
                serviceStarted = true;
                // playFromService only starts a worker thread, so startForeground below is reached
                // quickly after the service start.
                playFromService();
                Log.d(TAG, "play step 10 607");
                foregroundActive = true;
                // The same id 607 is used by updateNotification and cancelNotification, so all of
                // them update or remove this one notification.
                startForeground(607, buildNotification());

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.telvenia.radioterapia.startforeground");
                filter.addAction("com.telvenia.radioterapia.stopforeground");
                // Receives the start and stop foreground requests sent by UrlOpener and
                // stopPlayback, once however often the service is started.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

            } catch (NullPointerException | ForegroundServiceStartNotAllowedException e) {
                // Reached when the play path or notification build dereferences null, or the
                // system forbids the foreground start; resetting serviceStarted makes the next
                // playUrl start the service again.
                Log.e(TAG, "PlayService onStartCommand " + e.toString());
                Log.d(TAG, "buildNotificationPlayer 11");
                serviceStarted = false;
            }
            // START_STICKY asks the system to recreate the service after it is killed; the intent
            // argument is not read here.
            return START_STICKY;
        }

        /**
         * Handles the broadcasts sent by UrlOpener after playback starts and by stopPlayback.
         */
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("com.telvenia.radioterapia.stopforeground")) {

                    Log.d(TAG, "stopMusicService 1");

                    // From N on, DETACH leaves the notification shown after the service leaves the
                    // foreground; earlier versions remove it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_DETACH);
                    } else {
                        stopForeground(true);
                    }

                    // On O and later, a stop that arrives while foregroundActive is already false
                    // only leaves the foreground; every other stop also ends the service.
                    if (!foregroundActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d(TAG, "stopMusicService 2b");
                    } else {
                        Log.d(TAG, "stopMusicService 2a");
                        stopSelf();
                    }

                    foregroundActive = false;

                } else if (intent.getAction().equals("com.telvenia.radioterapia.startforeground")) {
                    try {
                        Log.d(TAG, "PlayService 1");
                        // Re-enters the foreground with a freshly built notification each time a
                        // stream starts or resumes.
                        startForeground(607, buildNotification());
                        foregroundActive = true;
                    } catch (NumberFormatException | ForegroundServiceStartNotAllowedException e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "buildNotificationPlayer 10");
                    }
                }
            }
        };

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            // onStartCommand unregisters before registering, so however many starts happened there
            // is at most one registration to remove here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Lets WorkManager trigger playback through playFromService; it reports success whatever the
     * play attempt does.
     */
    public class BackupWorker extends Worker {

        public BackupWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public ListenableWorker.Result doWork() {
            Log.d(TAG, "play step 8a");
            playFromService();
            return ListenableWorker.Result.success();
        }
    }

    // request audioFocus
    private int requestFocus() {

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(focusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Both callers in this class ignore the returned result, so playback goes on whether or
        // not focus was granted.
        Log.d(TAG, (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ?
                "requestAudioFocus AUDIOFOCUS REQUEST GRANTED" :
                "requestAudioFocus AUDIOFOCUS REQUEST NOTGRANTED " + result);

        return result;
    }

    /**
     * BASS runs sync callbacks on its own thread, so the UI update is posted to the main looper;
     * one instance serves the Shoutcast, Ogg and segment syncs.
     */
    BASS.SYNCPROC metaSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "MetaSync dometa 3");
                    if(PlayerFragment.isPodcast()) {
                        callback.showPodcastControls();
                    } else {
                        callback.showStreamControls();
                    }
                }
            });
        }
    };

    BASS.SYNCPROC stallSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(TAG, "StallSync mtimer step5a");
            // A data value of 0 marks a stall; restarting the poll makes the UI show loading until
            // the channel plays again, and the poll keeps rechecking every 200 ms.
            if (data == 0) { // stalled
                Log.d(TAG, "StallSync mtimer step5b");
                handler.postDelayed(monitorTimer, 100);
            }
        }
    };

    /**
     * Fires when BASS finishes downloading; for a live stream it reopens the URL with
     * fromBeginning false, so the video path in playUrl is skipped.
     */
    BASS.SYNCPROC downloadSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(TAG, "DownloadSync mtimer step7a");
            if (data == 0) {
                Log.d(TAG, "DownloadSync mtimer step7b");
                if (!PlayerFragment.isPodcast()) {
                    RadioTelveniaApplication.logEvent("PLAYER_sync_download");
                    playCurrentUrl(false);
                    // Set after the reopen call so the end sync that follows the lost download
                    // takes the quiet retry path.
                    connectionLost = true;
                    Log.d(TAG, "DownloadSync mtimer step7c connectionLost " + connectionLost);
                }
            }
        }
    };

    /**
     * Stream end: a podcast logs the end and hands off to onPodcastEnd, a live stream either
     * schedules a reconnect after 500 ms or stops.
     */
    BASS.SYNCPROC endSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(TAG, "EndSync mtimer step6");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerFragment.isPodcast()) {
                        Log.d(TAG, "EndSync mtimer step6a");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", RadioTelveniaApplication.currentPodcast.title);
                        RadioTelveniaApplication.logEvent("PODCAST_end", bundle);
                        callback.onPodcastEnd(1, true);
                    } else {
                        Log.d(TAG, "EndSync mtimer step6b");
                        if (connectionLost) {
                            Log.d(TAG, "EndSync mtimer step6c");
                            connectionLost = false;
                            callback.setLoading(false);
                            // This Handler is created inside a main-looper runnable, so
                            // endSyncRunnable runs on the main thread.
                            new Handler().postDelayed(endSyncRunnable, 500);
                        } else {
                            Log.d(TAG, "EndSync mtimer step6e");
                            // Without a lost connection, a live stream only retries when
                            // auto-reconnect is on; otherwise playback stops.
                            if (RadioTelveniaApplication.isAutoReconnectEnabled()) {
                                new Handler().postDelayed(endSyncRunnable, 500);
                            } else {
                                stopMusic();
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Consecutive failed network checks in endSyncRunnable; reset on success, on giving up, and
     * when endSyncEnabled is false.
     */
    int retryCount = 0;

    /**
     * While the network is down it checks again every 2 seconds; after 60 failures, about 120
     * seconds, it stops playback, and as soon as the network is back it reopens the current URL.
     */
    private Runnable endSyncRunnable = new Runnable(){
        public void run() {
            Log.d(TAG, "EndSync mtimer step6d");
            if(endSyncEnabled) {
                connectionLost = !AppUtils.isNetworkAvailable(getContext());
                Log.d(TAG, "EndSync mtimer step6d connectionLost " + connectionLost);
                if (connectionLost) {
                    retryCount ++;
                    Log.d(TAG, "EndSync mtimer step6d1 connectionLost " + connectionLost + " " + retryCount);
                    // Logs the analytics event only on the first failure of a retry run, not on
                    // every 2 second check.
                    if (retryCount == 1) {
                        RadioTelveniaApplication.logEvent("PLAYER_after_sync_download_failed");
                    }
                    if (retryCount <= 60) {
                        new Handler().postDelayed(endSyncRunnable, 2000);
                    } else {
                        retryCount = 0;
                        stopMusic();
                    }
                } else {
                    retryCount = 0;
                    Log.d(TAG, "EndSync mtimer step6d2 connectionLost " + connectionLost);
                    playCurrentUrl(false);
                }
            } else {
                retryCount = 0;
                connectionLost = false;
            }
        }
    };

    /**
     * Passed to BASS_StreamCreateURL with the open id as user value; its body leaves the
     * downloaded bytes untouched.
     */
    BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        }
    };

    /**
     * Static so the focus listener and isStoppedOrPaused can read the current handle; 0 when no
     * stream was created.
     */
    public static int getStreamHandle() {
        return streamHandle;
    }

    /**
     * Holds one URL and performs the blocking open or the resume; playMusic creates a fresh one on
     * its worker thread for each play request.
     */
    public class UrlOpener {

        String url;

        UrlOpener(String url) {
            this.url = url;
        }

        /**
         * Frees the old stream, creates a new one, discards it if a newer open started meanwhile,
         * then either reports the failure or attaches syncs, starts playback, requests focus and
         * asks PlayService to enter the foreground.
         */
        public void open() {

            int openId;
            synchronized (lock) {
                // The id is taken before the blocking create so the check after it can detect an
                // open that started later.
                openId = ++openGeneration;
            }

            // The previous stream is freed before the new one connects, so two streams never play
            // at once.
            BASS.BASS_StreamFree(streamHandle);

            // open runs on a worker thread, so the loading flag and podcast controls are changed
            // on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.setLoading(false);
                    if(PlayerFragment.isPodcast()) {
                        callback.showPodcastControls();
                    }
                }
            });

            Log.d(TAG, "OpenUrl step12 play " + url);
            // AUTOFREE frees the stream when it stops, and STATUS passes server status to the
            // download callback; live streams also get BLOCK, which downloads in small blocks and
            // gives up seeking, which podcasts keep.
            int streamType = BASS.BASS_STREAM_AUTOFREE | BASS.BASS_STREAM_STATUS;
            int streamFlags;
            if (PlayerFragment.isPodcast()) {
                streamFlags = streamType;
            } else {
                streamFlags = streamType | BASS.BASS_STREAM_BLOCK;
            }
            // With prebuffer wait set in initBass, this call blocks until the stream connects and
            // prebuffers, and it returns 0 on failure.
            int newHandle = BASS.BASS_StreamCreateURL(url, 0, streamFlags, downloadProc, openId);
            Log.e(TAG, "BASS Error: " + BASS.BASS_ErrorGetCode());

            // a newer open request supersedes this one
            synchronized (lock) {
                // The generation check and handle assignment share the lock with the increment, so
                // a stale open can never overwrite a newer handle.
                if (openId != openGeneration) {
                    if (newHandle != 0) {
                        BASS.BASS_StreamFree(newHandle);
                    }
                    return;
                }
                streamHandle = newHandle;
            }

            BASS.BASS_CHANNELINFO channelinfo = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(streamHandle, channelinfo);

            // A failed create picks its message by network state and content type; a live stream
            // with auto-reconnect retries in 15 seconds instead of showing it.
            if (streamHandle == 0) {
                String error = context.getString(R.string.cant_play_error_msg) + "\n\n";
                String contentError;
                if (!AppUtils.isNetworkAvailable(context)) {
                    contentError = context.getString(R.string.splash_dialog_check_connection_msg);
                } else {
                    if (PlayerFragment.isPodcast()) {
                        contentError = context.getString(R.string.podcast_not_available_msg);
                    } else {
                        contentError = context.getString(R.string.radio_offline_msg);
                    }
                }
                if (RadioTelveniaApplication.isAutoReconnectEnabled() && !PlayerFragment.isPodcast()) {
                    // The retry goes through retryPlay to playCurrentUrl(true), so it counts as a
                    // fresh start and may take the video path in playUrl.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retryOpen(), 15000);
                } else {
                    showError(error + contentError);
                    stopMusic();
                }
            } else {
                // The first poll runs 100 ms after play starts; it updates the UI once the channel
                // plays or keeps polling while it buffers.
                handler.postDelayed(monitorTimer, 100);
                // set syncs
                setSyncs();

                // play the stream
                BASS.BASS_ChannelPlay(streamHandle, false);
                PlayerFragment.playbackPending = false;
                // request audio focus
                requestFocus();

                if(MyAndroidAutoMusicService.isCarUiMode(context)) {
                    callback.showBuffering();
                }

                callback.onPlayStarted();

                // setAction replaces the action passed to the Intent constructor, so the receiver
                // only sees the startforeground action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.telvenia.radioterapia.playservice").setAction("com.telvenia.radioterapia.startforeground"));
            }
        }

        private void retryOpen() {
            retryPlay();
        }

        /**
         * No stream is created here. The existing paused handle is restarted with the syncs it
         * already has.
         */
        public void resume() {
            callback.setLoading(false);
            if(PlayerFragment.isPodcast()) {
                callback.showPodcastControls();
            }
            Log.d(TAG, "OpenUrl step12 resume " + url);
            BASS.BASS_CHANNELINFO channelinfo = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(streamHandle, channelinfo);
            // A stopped AUTOFREE stream is freed, but a paused one is kept, which is why playMusic
            // sends paused channels here.
            if (streamHandle == 0) {
                String error = context.getString(R.string.cant_play_error_msg) + "\n\n";
                String contentError;
                if (!AppUtils.isNetworkAvailable(context)) {
                    contentError = context.getString(R.string.splash_dialog_check_connection_msg);
                } else {
                    if (PlayerFragment.isPodcast()) {
                        contentError = context.getString(R.string.podcast_not_available_msg);
                    } else {
                        contentError = context.getString(R.string.radio_offline_msg);
                    }
                }
                if (RadioTelveniaApplication.isAutoReconnectEnabled() && !PlayerFragment.isPodcast()) {
                    // Same retry rule as open, with a 15 second delay before retryPlay.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retryResume(), 15000);
                } else {
                    showError(error + contentError);
                    stopMusic();
                }
            } else {
                // One poll loop at a time.
                handler.removeCallbacks(monitorTimer);
                handler.postDelayed(monitorTimer, 100);
                // set syncs, only on a handle that has none yet: the paused handle keeps those set
                // when it was opened
                if (syncedHandle != streamHandle) {
                    setSyncs();
                }

                // play the stream
                BASS.BASS_ChannelPlay(streamHandle, false);
                PlayerFragment.playbackPending = false;
                // request audio focus
                requestFocus();

                if(MyAndroidAutoMusicService.isCarUiMode(context)) {
                    callback.showBuffering();
                }

                callback.onPlayStarted();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.telvenia.radioterapia.playservice").setAction("com.telvenia.radioterapia.startforeground"));
            }
        }

        private void retryResume() {
            retryPlay();
        }

        /** Sets the stream's syncs and records the handle that has them. */
        private void setSyncs() {
            // Each sync stays on the handle until BASS frees it, which is why resume skips this
            // for a handle that already has them.
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_META, 0, metaSyncProc, 0); // Shoutcast
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0); // Icecast/OGG
            // Passed as a raw sync type and sent to metaSyncProc like the other metadata syncs.
            int HLS_SEGMENT = 0x10300;
            BASS.BASS_ChannelSetSync(streamHandle, HLS_SEGMENT, 0, metaSyncProc, 0);
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0); // buffering data
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, endSyncProc, 0);
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0);
            // Recorded so resume can tell whether this handle already carries its syncs.
            syncedHandle = streamHandle;
        }
    }

    /**
     * Starts a new thread per call because open blocks on the network. The channel state chooses
     * the path: stopped, which includes a freed or zero handle, opens the URL again, paused
     * resumes, and playing or stalled does nothing.
     */
    public void playMusic()
    {
        // Snapshot of the URL on the calling thread; a null url becomes the text "null".
        String thisUrl = String.valueOf(url);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int bassStatus = BASS.BASS_ChannelIsActive(streamHandle);
                UrlOpener urlOpener = new UrlOpener(thisUrl);
                if (bassStatus == BASS.BASS_ACTIVE_STOPPED) { // stopped
                    Log.d(TAG, "playMusic play");
                    urlOpener.open();
                } else if (bassStatus == BASS.BASS_ACTIVE_PAUSED) {// paused
                    Log.d(TAG, "playMusic resume");
                    urlOpener.resume();
                }
            }
        }).start();
    }

    /**
     * Retries count as a fresh start, since playCurrentUrl is called with true.
     */
    public void retryPlay()
    {
        playCurrentUrl(true);
    }

    /**
     * Ignores a null or empty URL. Outside car mode, a fresh start with Strings enabled and a
     * non-empty audio_on_demand or audio_live value opens video after 250 ms instead of audio;
     * otherwise it logs a play event and plays directly or through PlayService.
     */
    public void playUrl(String playUrl, boolean fromBeginning) {
        if(playUrl!=null && !playUrl.equals("")) {
            url = playUrl;
            if (!MyAndroidAutoMusicService.isCarUiMode(context)) {
                if (fromBeginning && Strings.isEnabled()) {
                    boolean isPodcast = PlayerFragment.isPodcast();
                    String videoUrl = Strings.get(isPodcast ? "audio_on_demand" : "audio_live");
                    if (videoUrl != null && !videoUrl.equals("")) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> playVideo(videoUrl), 250);
                        return;
                    }
                }
            }
            Bundle bundle;
            String eventName;
            if (PlayerFragment.isPodcast()) {
                bundle = new Bundle();
                // On the podcast path currentPodcast is dereferenced, so it must be set whenever
                // isPodcast is true.
                bundle.putString("title", RadioTelveniaApplication.currentPodcast.title);
                eventName = "PODCAST_play";
            } else {
                bundle = new Bundle();
                bundle.putString("ViewTitle", PlayerFragment.streamTitle);
                eventName = "ONAIR_play_audio_stream";
            }
            RadioTelveniaApplication.logEvent(eventName, bundle);

            // Once the service is running, play directly; before that, starting the service leads
            // onStartCommand to play through playFromService.
            if (serviceStarted) {
                playMusic();
            } else {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (context != null) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    // From O on, a service started this way must call
                                    // startForeground soon, which onStartCommand does; a refused
                                    // start is logged and serviceStarted stays false.
                                    context.startForegroundService(new Intent(context, PlayService.class));
                                } else {
                                    context.startService(new Intent(context, PlayService.class));
                                }
                            } catch (IllegalStateException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private static void playVideo(String videoUrl) {
        // Hands the first configured stream's URL and the video URL to PlayVideoActivity, using
        // MainActivity's instance as the starting context.
        PlayVideoActivity.start(MainActivity.getInstance(), RadioTelveniaApplication.getConfig().getStreams().get(0).url, videoUrl, "audio");
    }

    public static void playFromService()
    {
        // Static entry for PlayService and BackupWorker, which hold no MyBass reference.
        instance.playMusic();
    }

    /**
     * Only records the URL; nothing plays until a play method runs.
     */
    public void setUrlStream(String urlStream) {
        Log.d(TAG, "setUrlStream 1 " + urlStream);
        url = urlStream;
    }

    /**
     * Uses url, or the selected stream's URL when url is null; with neither, nothing happens, and
     * startClick is passed on as fromBeginning.
     */
    public void playCurrentUrl(boolean startClick)
    {
        String logPrefix = "playMusicService ";
        Log.d(TAG, logPrefix + "1 " + url);
        if (url == null) {
            if(PlayerFragment.selectedStream!=null) {
                url = PlayerFragment.selectedStream.url;
            }
        }
        Log.d(TAG, logPrefix + "2 " + url);
        String thisUrl = url;
        if(thisUrl!=null) {
            playUrl(thisUrl, startClick);
        }
    }

    public void stopMusic()
    {
        stopPlayback(false);
    }

    /**
     * Stopping an AUTOFREE stream frees it, so the next playMusic opens it again. Clearing
     * serviceStarted makes the next playUrl restart the service, and the broadcast takes the
     * service out of the foreground.
     */
    public void stopPlayback(boolean forceExit)
    {
        BASS.BASS_ChannelStop(streamHandle);
        callback.onPlaybackStopped();
        callback.onPlaybackReset();
        serviceStarted = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.telvenia.radioterapia.playservice").setAction("com.telvenia.radioterapia.stopforeground"));
        // On forced exit the notification is cancelled 200 ms later, after the stop broadcast has
        // had time to detach it from the service.
        if (forceExit) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelNotification();
                }
            }, 200);
        }
    }

    /**
     * Broadcasts a cover update only when artist, title or album differ from the service's stored
     * values, and a state update only when the mapped playing or paused state changed; the state
     * comes from PlayerFragment.getChannel rather than streamHandle.
     */
    private void notifyAndroidAuto(String artist, String title, String album) {
        if (!artist.equals(MyAndroidAutoMusicService.currentArtist) || !title.equals(MyAndroidAutoMusicService.currentTitle) || !album.equals(MyAndroidAutoMusicService.currentAlbum)) {
            MyAndroidAutoMusicService.currentArtist = artist;
            MyAndroidAutoMusicService.currentTitle = title;
            MyAndroidAutoMusicService.currentAlbum = album;
            Intent notifyAlbumArt = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateCover");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyAlbumArt);
        }
        int status;
        int statusActive = BASS.BASS_ChannelIsActive(PlayerFragment.getChannel());
        // A stopped or paused channel maps to paused, anything else to playing.
        if (statusActive != BASS.BASS_ACTIVE_STOPPED && statusActive != BASS.BASS_ACTIVE_PAUSED) {
            status = PlaybackStateCompat.STATE_PLAYING;
        } else {
            status = PlaybackStateCompat.STATE_PAUSED;
        }
        if(status != MyAndroidAutoMusicService.currentState) {
            MyAndroidAutoMusicService.currentState = status;
            Intent notifyAndroidAutoMediaSessionStatus = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateState");
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyAndroidAutoMediaSessionStatus);
        }
    }

    /**
     * Metadata is rebuilt only when title, artist or album changes, so new art alone is not
     * published. ART and DISPLAY_ICON carry the default art, while ALBUM_ART prefers the cover
     * art.
     */
    private void updateMediaSession(String title,
                                    String artist,
                                    String album,
                                    long duration,
                                    long position, long contentPos) {

        // Only recreate metadata when something actually changed
        if (!title.equals(lastTitle) || !artist.equals(lastArtist) || !album.equals(lastAlbum)) {
            lastTitle  = title;
            lastArtist = artist;
            lastAlbum  = album;

            MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE,  title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM,  album);

            if (PlayerFragment.defaultArt != null) {
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ART,          PlayerFragment.defaultArt)
                        .putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayerFragment.defaultArt);
            }
            Bitmap notificationArt = (PlayerFragment.coverArt != null) ? PlayerFragment.coverArt : PlayerFragment.defaultArt;
            if (notificationArt != null) {
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, notificationArt);
            }

            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadata.build()));
        }

        // The playback state is checked on every call, whether or not the metadata changed.
        updatePlaybackState(position);
    }

    private void updatePlaybackState(long position)
    {
        // Stalled counts as playing. The state is rebuilt only on change, so position is ignored
        // while the state holds.
        int state = isStoppedOrPaused() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;
        if (state != lastPlaybackState) {
            lastPlaybackState = state;
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
            // With more than one configured stream, skip next and previous are offered besides
            // play and pause.
            long actions = (RadioTelveniaApplication.getConfig().getStreams().size() > 1) ?
                    PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS :
                    PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
            stateBuilder.setActions(actions);
            // Playback speed 0 is reported while paused and 1 while playing.
            if (PlaybackStateCompat.STATE_PAUSED == state) {
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, position, 0);
                Log.d(TAG, "mediasession STATE_PAUSED");
            } else {
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, position, 1);
                Log.d(TAG, "mediasession STATE_PLAYING");
            }
            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(stateBuilder.build()));
        }
    }

    /**
     * Does nothing unless notifications are enabled in the config. It reposts notification 607,
     * then feeds title, artist and album to Android Auto in car mode or to the Bluetooth session
     * otherwise; notificationManager comes from createNotificationChannel, so that must run first.
     */
    public void updateNotification()
    {
        try {
            String artist;
            String title;
            if (RadioTelveniaApplication.getConfig().isNotificationEnabled()) {
                Notification notification = buildNotification();
                notificationManager.notify(607, notification);
                title = (PlayerFragment.currentSong != null) ? PlayerFragment.currentSong.title : PlayerFragment.streamTitle;
                artist = (PlayerFragment.currentSong != null) ? PlayerFragment.currentSong.artist : PlayerFragment.streamSubtitle;
                // The album falls back to the radio name when streamTitle is empty.
                String album = (!PlayerFragment.streamTitle.equals("")) ? PlayerFragment.streamTitle : RadioTelveniaApplication.getConfig().getRadioName();
                if (MyAndroidAutoMusicService.isCarUiMode(getContext())) {
                    Log.d(TAG, "IsCarUiMode 6a true");
                    notifyAndroidAuto(artist, title, album);
                } else {
                    Log.d(TAG, "IsCarUiMode 6b false");
                    notifyBluetoothChange(title, artist, album);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Gets AudioManager if it is missing and updates the media session only when A2DP is on or
     * MainActivity reports a Bluetooth connection.
     */
    private void notifyBluetoothChange(String title, String artist, String album)
    {
        Log.d(TAG, "bluetoothNotifyChange 1");
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        String sessionMessage;
        if (mediaSession == null) {
            sessionMessage = "bluetoothNotifyChange 2a mMediaSession is NULL";
        } else {
            sessionMessage = "bluetoothNotifyChange 2b mMediaSession NOT NULL";
        }
        Log.d(TAG, sessionMessage);
        if (audioManager != null && (audioManager.isBluetoothA2dpOn() || MainActivity.isBluetoothConnected())) {
            Log.d(TAG, "bluetoothNotifyChange 3");
            updateMediaSession(title, artist, album, 0, -1, 0);
        }
    }

    /**
     * Static so PlayService can build it. All PendingIntents use request code 0, and the service
     * intents stay distinct because each carries its own action, which Intent comparison includes.
     */
    public static Notification buildNotification()
    {
        String logPrefix = "buildNotificationPlayer ";
        Log.d(TAG, logPrefix + "1");

        PendingIntent notifyPendingIntent;
        Intent notifyIntent = new Intent(getContext(), NotificationPlayerActivity.class);
        int intentFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        notifyPendingIntent = PendingIntent.getActivity(getContext(), 0, notifyIntent, intentFlags);

        PendingIntent lovePendingIntent;
        Intent loveIntent = new Intent(getContext(), NotificationIntentService.class);
        loveIntent.setAction("com.telvenia.radioterapia.favorite");
        loveIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        lovePendingIntent = PendingIntent.getService(getContext(), 0, loveIntent, intentFlags);

        PendingIntent playPendingIntent;
        Intent playIntent = new Intent(getContext(), NotificationIntentService.class);
        playIntent.setAction("com.telvenia.radioterapia.play");
        playIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        playPendingIntent = PendingIntent.getService(getContext(), 0, playIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent volumePendingIntent;
        Intent volumeIntent = new Intent(getContext(), NotificationIntentService.class);
        volumeIntent.setAction("com.telvenia.radioterapia.volume");
        volumeIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        volumePendingIntent = PendingIntent.getService(getContext(), 0, volumeIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent prevPendingIntent;
        Intent prevIntent = new Intent(getContext(), NotificationIntentService.class);
        prevIntent.setAction("com.telvenia.radioterapia.prev");
        prevIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        prevPendingIntent = PendingIntent.getService(getContext(), 0, prevIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent nextPendingIntent;
        Intent nextIntent = new Intent(getContext(), NotificationIntentService.class);
        nextIntent.setAction("com.telvenia.radioterapia.next");
        nextIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
        nextPendingIntent = PendingIntent.getService(getContext(), 0, nextIntent, PendingIntent.FLAG_MUTABLE);

        Log.d(TAG, logPrefix + "2");

        String loveLabel;
        int loveIcon;
        if (PlayerFragment.currentSong != null && PlayerFragment.currentSong.isFavorite()) {
            loveIcon = R.drawable.ic_ms_heart_filled;
            loveLabel = "REMOVE";
        } else {
            loveIcon = R.drawable.ic_ms_heart;
            loveLabel = "ADD";
        }

        String playLabel;
        int playIcon;
        int statePlay = BASS.BASS_ChannelIsActive(PlayerFragment.getChannel());
        // Stopped and paused show the play button. Playing and stalled show stop.
        if(statePlay == BASS.BASS_ACTIVE_STOPPED || statePlay == BASS.BASS_ACTIVE_PAUSED) {
            playIcon = R.drawable.ic_if_notification_play;
            playLabel = "PLAY";
        } else {
            playIcon = R.drawable.ic_if_notification_pause;
            playLabel = "STOP";
        }

        int volumeIcon;
        String volumeLabel;
        // Zero or below offers volume up; any positive volume offers silence.
        if (currentVolume <= 0) {
            volumeIcon = R.drawable.ic_volume_0_24dp;
            volumeLabel = "VOLUME UP";
        } else {
            volumeIcon = R.drawable.ic_volume_3_24dp;
            volumeLabel = "SILENCE";
        }

        Log.d(TAG, logPrefix + "3");

        String title = (PlayerFragment.currentSong != null) ? PlayerFragment.currentSong.title : PlayerFragment.streamTitle;
        String artist = (PlayerFragment.currentSong != null) ? PlayerFragment.currentSong.artist : PlayerFragment.streamSubtitle;
        Bitmap notificationArt = (PlayerFragment.coverArt != null) ? PlayerFragment.coverArt : PlayerFragment.defaultArt;

        // The channel id must match the one created in createNotificationChannel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), "607")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_music_note_white_24dp)
                .setColor(MainActivity.accentColor)
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(notificationArt);

        Notification notification;
        Log.d(TAG, logPrefix + "4");
        if (!MyAndroidAutoMusicService.isCarUiMode(getContext())) {
            Log.d(TAG, logPrefix + "5");
            mBuilder.setContentIntent(notifyPendingIntent);
            // Index of the play action in the compact view, checked case by case: favorites plus
            // one stream gives love at 0 and play at 1, so 1; favorites plus several streams or a
            // podcast gives prev at 1 and play at 2, so 2; without favorites, play sits at 0 or at
            // 1 after prev, matching 0 or 1.
            int compactViewNumber = 0;
            if (RadioTelveniaApplication.currentPodcast == null && RadioTelveniaApplication.getConfig().isFavoritesEnabled()) {
                mBuilder.addAction(loveIcon, loveLabel, lovePendingIntent);
                compactViewNumber++;
            }
            if (RadioTelveniaApplication.currentPodcast == null && RadioTelveniaApplication.getConfig().getStreams().size() <= 1) {
                mBuilder.addAction(playIcon, playLabel, playPendingIntent);
            } else {
                mBuilder.addAction(R.drawable.ic_skip_previous_32dp, "PREV", prevPendingIntent);
                mBuilder.addAction(playIcon, playLabel, playPendingIntent);
                mBuilder.addAction(R.drawable.ic_skip_next_32dp, "NEXT", nextPendingIntent);
                compactViewNumber++;
            }
            if (RadioTelveniaApplication.currentPodcast == null) {
                mBuilder.addAction(volumeIcon, volumeLabel, volumePendingIntent);
            }
            // From R on the style is not tied to the session token; on earlier versions it is tied
            // to mediaSession, which must not be null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                mBuilder.setStyle(new MediaStyle().setShowActionsInCompactView(compactViewNumber)
                );
                Log.d(TAG, logPrefix + "6a");
            } else {
                mBuilder.setStyle(new MediaStyle()
                        .setShowActionsInCompactView(compactViewNumber)
                        .setMediaSession(mediaSession.getSessionToken())
                );
                Log.d(TAG, logPrefix + "6b");
            }
        } else {
            Log.d(TAG, logPrefix + "7");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                mBuilder.setStyle(new MediaStyle()
                );
                Log.d(TAG, logPrefix + "8a");
            } else {
                mBuilder.setStyle(new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                );
                Log.d(TAG, logPrefix + "8b");
            }
        }
        notification = mBuilder.build();
        // Clearing defaults means no default sound, vibration or lights.
        notification.defaults = 0;
        Log.d(TAG, logPrefix + "9");
        return notification;
    }

    /**
     * Uses the application context, so it works without a MyBass; a null manager or context is
     * logged.
     */
    public static void cancelNotification()
    {
        try {
            NotificationManager notificationManager = RadioTelveniaApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.cancel(607);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Pausing keeps the handle, so the next playMusic resumes it; the service and foreground state
     * stay as they were, unlike stopPlayback.
     */
    public void pause()
    {
        BASS.BASS_ChannelPause(streamHandle);
        callback.onPlaybackStopped();
        callback.onPlaybackReset();
    }

    /**
     * Stalled counts as neither, and a zero or freed handle reads as stopped, so this returns
     * true.
     */
    public static boolean isStoppedOrPaused()
    {
        int status = BASS.BASS_ChannelIsActive(getStreamHandle());
        return (status == BASS.BASS_ACTIVE_STOPPED || status == BASS.BASS_ACTIVE_PAUSED);
    }

    /**
     * Logs the message with the last BASS error code but passes only the message to the callback;
     * open and resume call this from their worker thread.
     */
    void showError(String error)
    {
        String logMessage = String.format(context.getString(R.string.error_code_log_msg), error, BASS.BASS_ErrorGetCode());
        Log.e(TAG, logMessage);
        callback.onError(error);
    }

    private static Context getContext()
    {
        return context;
    }


    /**
     * Order matters: notification channel, volumes, BASS device, network config, plugins, then
     * monitorTimer. An already initialized device returns at once and skips the configuration and
     * monitorTimer creation.
     */
    public void initBass() {

        createNotificationChannel();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // initialize output device
        if (!BASS.BASS_Init(-1, 44100, 131072)) {
            if (BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY) {
                return;
            }
            showError(context.getString(R.string.cant_initialize_error_msg) + "\n\n" + context.getString(R.string.splash_dialog_check_connection_msg));
            callback.onPlaybackReset();
        } else {
            // Defaults are replaced by the BASSConfig object in the app config when present.
            // Example: a 20 percent prebuffer of a 25000 ms buffer means about 5000 ms is buffered
            // before playback starts.
            int netPrebuffer = 20;
            int netBuffer = 25000;
            if (RadioTelveniaApplication.getConfig().getJson().optJSONObject("BASSConfig") != null) {
                netPrebuffer = RadioTelveniaApplication.getConfig().getJson().optJSONObject("BASSConfig").optInt("NetPrebuffer", 20);
                netBuffer = RadioTelveniaApplication.getConfig().getJson().optJSONObject("BASSConfig").optInt("NetBuffer", 25000);
            }
            Log.d(TAG, "step1 Init2 - netPrebuffer: " + netPrebuffer + " - netBuffer: " + netBuffer);
            // Playlist processing lets BASS_StreamCreateURL follow playlist URLs, and prebuffer
            // wait makes that call block until the prebuffer fills.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1); // enable playlist processing
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF_WAIT, 1);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, netPrebuffer); // pre-buffer percentage
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, netBuffer); // buffer size
            BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, "StreamApp/Android"); // user-agent

            // Plugins are loaded by file name, and their results are not checked, so a missing one
            // only removes that format.
            BASS.BASS_PluginLoad("libbasshls.so", 0);
            BASS.BASS_PluginLoad("libbass_ssl.so", 0);

            callback.setPlayerMode(1);
            // Stopped resets the UI and ends the loop, playing shows controls and ends it, and any
            // other state shows loading and polls again every 200 ms.
            monitorTimer = new Runnable() {
                @Override
                public void run() {
                    int status = BASS.BASS_ChannelIsActive(streamHandle);
                    if (status == BASS.BASS_ACTIVE_STOPPED) {
                        Log.d(TAG, "mtimer step2 " + status);
                        callback.onPlaybackReset();
                        stallCount = 0;
                    } else if (status == BASS.BASS_ACTIVE_PLAYING) {
                        Log.d(TAG, "mtimer step3 " + status);
                        callback.showBuffering();
                        stallCount = 0;
                        callback.showStreamControls();
                    } else {
                        Log.d(TAG, "mtimer step4a buffering active " + status);
                        if (BASS.BASS_ChannelIsActive(streamHandle) != BASS.BASS_ACTIVE_PLAYING) {
                            Log.d(TAG, "mtimer step4b buffering active " + status);
                            callback.setLoading(true);
                        }
                        stallCount += 1;
                        Log.d(TAG, "mtimer step4c mStallCount " + stallCount);
                        // 300 polls of 200 ms give about 60 seconds of stalling before stopping
                        // and retrying through retryPlay.
                        if (stallCount <= 300) {
                            handler.postDelayed(monitorTimer, 200);
                        } else {
                            stallCount = 0;
                            stopMusic();
                            retryPlay();
                        }
                    }
                }
            };
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        notificationManager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                CharSequence name = context.getString(R.string.app_name);
                // Low importance keeps the media notification silent; creating a channel that
                // already exists leaves it in place.
                NotificationChannel channel = new NotificationChannel("607", name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException | IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Returns null unless instance is set; otherwise the selected stream, then the default stream,
     * then null.
     */
    public AppSettings getCurrentItem() {
        if (instance != null) {
            if (PlayerFragment.selectedStream != null) {
                return PlayerFragment.selectedStream;
            } else if (PlayerFragment.defaultStream != null) {
                return PlayerFragment.defaultStream;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public enum PlayMode {STREAM, PODCAST}

    public String getUrl() {
        return url;
    }

}
