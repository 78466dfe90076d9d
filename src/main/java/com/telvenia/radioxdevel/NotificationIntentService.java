/*
 * Handles each notification action as a one-shot started service. It takes the player from
 * MyBass's callback, performs the action, asks MyBass to rebuild the notification, then stops
 * itself. The volume from before a mute lives in a static field, so a later service instance can
 * restore it.
 */
package com.telvenia.radioxdevel;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import app.fragments.PlayerFragment;

import com.telvenia.radioxdevel.utils.MyBass;

import models.AppSettings;

import java.util.ArrayList;

/**
 * Carries out the actions of the media notification MyBass builds on the player MyBass plays for,
 * whether or not the activity is still there: play starts or stops, prev and next play the
 * neighbouring stream, volume mutes or unmutes the music, favorite marks the song on air. The
 * notification is then rebuilt.
 */
public class NotificationIntentService extends Service {

    /**
     * Static so that it outlives the short-lived service instances; it is 0 until the first mute.
     */
    private static int volumeBeforeMute;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cast means the actions rely on MyBass's callback being the player page.
        PlayerFragment player = (PlayerFragment) MyBass.instance.callback;
        // An action that matches no case still rebuilds the notification below.
        switch (intent.getAction()) {
            case "com.telvenia.radioterapia.play":
                player.onPlayClick(null);
                break;
            case "com.telvenia.radioterapia.prev":
                playNeighbour(player, -1);
                break;
            case "com.telvenia.radioterapia.next":
                playNeighbour(player, 1);
                break;
            case "com.telvenia.radioterapia.volume":
                toggleMute();
                break;
            case "com.telvenia.radioterapia.favorite":
                // With no song on air, the favourite action only refreshes the notification.
                if (PlayerFragment.currentSong != null) {
                    PlayerFragment.currentSong.setFavorite(!PlayerFragment.currentSong.isFavorite());
                }
                break;
        }
        MyBass.instance.updateNotification();
        // Stopping by startId keeps the service alive if a newer action has arrived in the
        // meantime.
        stopSelf(startId);
        // Not restarted after being killed, since each action only matters when it arrives.
        return START_NOT_STICKY;
    }

    /** Plays the stream before (-1) or after (1) the current one, wrapping around the list. */
    private void playNeighbour(PlayerFragment player, int step) {
        ArrayList<AppSettings> streams = RadioTelveniaApplication.getConfig().getStreams();
        int index = streams.indexOf(MyBass.instance.getCurrentItem());
        // Adding the size keeps the index from going negative. With 3 streams, prev from index 0
        // gives (0-1+3)%3 = 2, and next from index 2 gives (2+1+3)%3 = 0. If the current item is
        // not in the list, indexOf gives -1, so next plays index 0 and prev plays index 1.
        player.playStream(streams.get((index + step + streams.size()) % streams.size()));
    }

    /** Mutes the music, or gives back the volume it had (half the maximum when none is known). */
    private void toggleMute() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Any audible level counts as unmuted and is remembered before the volume drops to 0.
        if (volume > 0) {
            volumeBeforeMute = volume;
            MyBass.currentVolume = 0;
        } else {
            // With maxVolume 15 and nothing remembered, unmuting sets 15/2 = 7.
            MyBass.currentVolume = volumeBeforeMute > 0 ? volumeBeforeMute : MyBass.maxVolume / 2;
        }
        // Flag 0 changes the volume without showing the system volume panel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, MyBass.currentVolume, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
