/*
 * Robolectric tests of the app's optional services: casting, the notification permission,
 * Salesforce push and orientation reports. All but the push test start MainActivity through a
 * TestBackend, changing a key of its config first where the case needs it, and close the backend
 * when done. The orientation test drives Robolectric's shadow SensorManager by hand: it registers
 * an accelerometer, feeds readings and counts the listeners that the orientation singleton keeps
 * registered.
 */
package app.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.mediarouter.app.MediaRouteButton;

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.telvenia.radioterapia.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntegrationTest {

    /**
     * Cast needs two things: the config must allow it and Google Play services must be present.
     * With googleServicesDisabled set to true, both checks fail. With the bundled config only the
     * second fails, so isCastAvailable turns true while initCastFromListener still returns false.
     */
    @Test
    public void castIsUnavailableWithGoogleServicesDisabledOrMissing() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = TestBackend.start(backend.config().put("googleServicesDisabled", true));
            MediaRouteButton button = activity.findViewById(R.id.media_route_button);
            assertFalse(CastManager.isCastAvailable());
            assertFalse(CastManager.initCastFromListener(activity, button, Color.WHITE));

            // allowed and configured, but this machine has no Google Play services
            activity = TestBackend.start(backend.config());
            assertTrue(CastManager.isCastAvailable());
            assertFalse(CastManager.initCastFromListener(activity, button, Color.WHITE));
        }
    }

    @Test
    public void notificationPermissionIsNotAskedWithoutAOneSignalAppId() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            MainActivity activity = TestBackend.start(backend.config());
            // Under the bundled config requestNotificationPermission must report false, and
            // afterwards no notification permission may be recorded as granted.
            assertFalse(new NotificationPermissionHelper(activity).requestNotificationPermission());
            assertFalse(NotificationPermissionHelper.hasNotificationPermission());
        }
    }

    @Test
    public void theApplicationEnablesSalesforcePushWhenThePushModuleIsReady() {
        // RadioTelveniaApplication.onCreate, run for this test, configured the SDK afresh
        SFMCSdk sdk = SFMCSdk.Companion.getSdk();
        // No TestBackend is needed, since only the application's start is involved. The SDK of
        // this build runs configure's callback and its ready listeners at once, on the calling
        // thread, so the flag is already set when the test reads it.
        assertNotNull(sdk);
        assertTrue(sdk.getPushModule().getPushMessageManager().isPushEnabled());
    }

    @Test
    public void orientationIsReportedOnceInsideABandAndNotOnItsEdge() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            TestBackend.start(backend.config());
            // the manager the singleton takes on its first use, in this test
            SensorManager sensors = (SensorManager) MainActivity.getInstance().getSystemService(Context.SENSOR_SERVICE);
            ShadowSensorManager shadowSensors = shadowOf(sensors);
            Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            // The accelerometer must be present before the first addCallback, because that call
            // registers the singleton's single sensor listener, which getListeners then counts.
            shadowSensors.addSensor(accelerometer);

            ArrayList<Integer> rotations = new ArrayList<>();
            OrientationSensorManager.OrientationCallback callback = rotations::add;
            OrientationSensorManager.getInstance().addCallback(callback);
            assertEquals(1, shadowSensors.getListeners().size());

            // An upright reading (gravity along y) sets a starting orientation, and whatever it
            // reported is cleared so only later reports count. A reading of x = -5, y = 1 must
            // then give nothing. Two readings of x = -7, y = 1 must give exactly one report, 90,
            // so a repeated orientation is not reported twice.
            shadowSensors.sendSensorEventToListeners(reading(accelerometer, 0f, 9.8f));
            rotations.clear();
            shadowSensors.sendSensorEventToListeners(reading(accelerometer, -5f, 1f));
            assertTrue(rotations.isEmpty());
            shadowSensors.sendSensorEventToListeners(reading(accelerometer, -7f, 1f));
            shadowSensors.sendSensorEventToListeners(reading(accelerometer, -7f, 1f));
            assertEquals(1, rotations.size());
            assertEquals(90, (int) rotations.get(0));

            // a second callback, dropped without removeCallback, no longer holds the sensor
            OrientationSensorManager.OrientationCallback dropped = rotations::add;
            OrientationSensorManager.getInstance().addCallback(dropped);
            // The manager must hold callbacks only weakly. The loop runs GC up to 50 times, 10 ms
            // apart, and stops once the lambda is collected. After the first callback is removed,
            // no sensor listener may remain.
            WeakReference<?> reference = new WeakReference<>(dropped);
            dropped = null;
            for (int i = 0; reference.get() != null && i < 50; i++) {
                System.gc();
                Thread.sleep(10);
            }
            OrientationSensorManager.getInstance().removeCallback(callback);
            assertTrue(shadowSensors.getListeners().isEmpty());
        }
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, float x, float y) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, 0f}).build();
    }
}
