/*
 * Keeps static copies of the track metadata and playback state last published for the car. It also
 * checks whether the system is in car UI mode, using UiModeManager.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The Android Auto side of the player: what MyBass last told the car (artist, title, album and
 * playback state), and whether the device is in car mode.
 */
public class MyAndroidAutoMusicService {

    /**
     * Plain public statics: the strings are null and currentState is 0 until they are set, and
     * nothing here resets them.
     */
    public static String currentArtist;
    public static String currentTitle;
    public static String currentAlbum;
    public static int currentState;

    public static boolean isCarUiMode(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
