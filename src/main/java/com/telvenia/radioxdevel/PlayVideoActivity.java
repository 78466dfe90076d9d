/*
 * The static start helpers put the video url and title into intent extras. onCreate reads them
 * back and starts playback right away, with a standard MediaController for pause and seeking.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvenia.radioterapia.R;

/**
 * Plays a video full screen in a VideoView, with its title above it: a video episode, or the
 * video that replaces a stream's audio.
 */
public class PlayVideoActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /** Plays url, titled title (no title when it is empty or null). */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /** Plays videoUrl in place of the audio at audioUrl, untitled. */
    public static void start(Context context, String audioUrl, String videoUrl, String type) {
        start(context, videoUrl, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView titleView = findViewById(R.id.play_video_title_textview);
        titleView.setText(title);
        // An empty or missing title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        VideoView videoView = findViewById(R.id.play_video_videoview);
        // The VideoView anchors the controller to itself and shows it on touch.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
        // Called before the video is prepared; VideoView remembers the request and plays once the
        // source is ready.
        videoView.start();
    }
}
