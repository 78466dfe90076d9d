/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.utils.MyBass;

import models.AppSettings;
import models.SongItem;

import java.util.concurrent.locks.ReentrantLock;

public class PlayerFragment extends Fragment implements MyBass.PlaybackCallback {
    public static final String TAG = "PlayerFragment";
    public static AppSettings settings;
    public static int sampleWidth = 10;
    public static int sampleHeight = 8;
    public static Bitmap defaultLogo;
    public static boolean playbackPending;
    public static AppSettings selectedStream;
    public static AppSettings defaultStream;
    public static SongItem currentSong;
    public static String streamTitle = "";
    public static String streamSubtitle = "";
    public static Bitmap coverArt;
    public static Bitmap defaultArt;
    View logoView;
    ImageView artworkView;
    ImageView blurredView;
    Bitmap defaultLogoBitmap;
    public boolean changingSource;
    public final ReentrantLock playerLock = new ReentrantLock();

    public static boolean isPodcast() { return false; }
    public static int getChannel() { return MyBass.getStreamHandle(); }
    void setLogoBitmap(Bitmap bitmap) { }
    void onRotationEnd() { }
    public void startPlayer(boolean fromBeginning) { }
    public void stopPlayer() { }
    public void onChannelsClick(View view) { }
    public void refreshViews() { }
    @Override public void showStreamControls() { }
    @Override public void onPlayStarted() { }
    @Override public void showPodcastControls() { }
    @Override public void setPlayerMode(int mode) { }
    @Override public void setLoading(Boolean loading) { }
    @Override public void onPause() { super.onPause(); }
    @Override public void onError(String message) { }
    @Override public void onPodcastEnd(int delay, boolean timer) { }
    @Override public void onPlaybackStopped() { }
    @Override public void showBuffering() { }
    @Override public void onResumed() { }
    @Override public void onPlaybackReset() { }
}
