/*
 * Acts as a trampoline. It starts MainActivity with REORDER_TO_FRONT, so an existing instance is
 * moved forward rather than a new one being stacked, then finishes at once so it never stays in
 * the back stack.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the media notification: brings the app's screen forward and closes.
 */
public class NotificationPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
