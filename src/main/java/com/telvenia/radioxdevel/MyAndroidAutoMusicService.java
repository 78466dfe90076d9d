/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.telvenia.radioxdevel;

import android.content.Context;

public class MyAndroidAutoMusicService {
    public static String currentArtist = "";
    public static String currentTitle = "";
    public static String currentAlbum = "";
    public static int currentState = -1;
    public static boolean isCarUiMode(Context context) { return false; }
}
