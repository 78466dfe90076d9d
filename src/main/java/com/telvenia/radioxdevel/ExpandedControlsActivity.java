/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.telvenia.radioxdevel;

import android.app.Activity;

public class ExpandedControlsActivity extends Activity {
}
