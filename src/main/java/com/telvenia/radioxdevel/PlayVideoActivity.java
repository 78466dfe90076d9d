/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Context;

public class PlayVideoActivity extends Activity {
    public static void start(Context context, String url, String title) { }
    public static void start(Context context, String audioUrl, String videoUrl, String type) { }
}
