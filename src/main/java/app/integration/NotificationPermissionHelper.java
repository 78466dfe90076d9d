/*
 * Wraps OneSignal push permission. OneSignal counts as configured only when an app id exists and
 * Google services are not disabled. requestNotificationPermission initializes the SDK with that id
 * and asks for permission, returning at once while onPermissionResult logs the outcome later.
 * hasNotificationPermission reports the current status, or false when OneSignal is not configured.
 */
package app.integration;

import android.content.Context;
import android.util.Log;

import com.onesignal.Continue;
import com.onesignal.ContinueResult;
import com.onesignal.OneSignal;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

public class NotificationPermissionHelper {

    public final static String TAG = "NotificationPermissionHelper";

    private Context context;

    public NotificationPermissionHelper(Context context) {

        this.context = context;
    }

    /**
     * Returns true when the request was sent, not when permission was granted.
     */
    public Boolean requestNotificationPermission() {

        if (!isOneSignalConfigured()) {

            return false;
        }

        Log.d(TAG, "OneSignal app id: " + RadioTelveniaApplication.getInstance().getOneSignalAppId());

        OneSignal.initWithContext(context, RadioTelveniaApplication.getInstance().getOneSignalAppId());

        // The true argument is OneSignal's fallback-to-settings option for the prompt.
        OneSignal.getNotifications().requestPermission(true, Continue.with(result -> {

            onPermissionResult(result);
        }));

        return true;

    }

    public static boolean hasNotificationPermission() {

        if (isOneSignalConfigured()) {

            boolean isOneSignalPermissionGranted = OneSignal.getNotifications().getPermission();

            Log.d(TAG, "OneSignalPermissionStatus: " + isOneSignalPermissionGranted);

            return isOneSignalPermissionGranted;
        }

        return false;
    }

    /**
     * Only logs. Success with false data means the prompt completed but the user declined.
     */
    private static void onPermissionResult(ContinueResult<Boolean> r) {

        String message;
        if (r.isSuccess()) {
            if (r.getData())
                message = "requestPermission` completed successfully and the user has accepted permission";
            else
                message = "`requestPermission` completed successfully but the user has rejected permission";
        }
        else
            message = "`requestPermission` completed unsuccessfully, check `r.getThrowable()` for more info on the failure reason";

        Log.d(TAG, message);
    }

    public static Boolean isOneSignalConfigured() {

        return RadioTelveniaApplication.getInstance().getOneSignalAppId() != null && !MainActivity.isGoogleServicesDisabled();
    }

}
