package com.telvenia.radioxdevel;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Cast's expanded controller: the full-screen controls of what the Cast device plays. CastManager
 * opens it once a session has loaded the queue.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
