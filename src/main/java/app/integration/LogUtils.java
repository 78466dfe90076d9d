/*
 * Sends debug messages to Log.d under the caller's tag.
 */
package app.integration;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
