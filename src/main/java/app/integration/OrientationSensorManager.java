/*
 * Turns accelerometer readings into a screen rotation of 0, 90, 180 or 270 degrees and passes each
 * change to the registered callbacks. A lazily created single instance holds the callbacks through
 * weak references, so a callback that nothing else references is dropped rather than kept alive.
 * The sensor is registered when the first callback is added and unregistered once the list
 * empties, either through removeCallback or during notification cleanup. The first getInstance
 * call needs MainActivity.getInstance() to return an activity, because the sensor service is taken
 * from it.
 */
package app.integration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvenia.radioxdevel.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class OrientationSensorManager {

    public final String tag = getClass().getSimpleName();
    private static OrientationSensorManager instance;

    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    /**
     * The last rotation reported, starting at 0, so a first reading that also maps to 0 notifies
     * nobody.
     */
    private int rotation = 0;
    private ArrayList<WeakReference<OrientationCallback>> callbacks = new ArrayList<>(3);


    /**
     * A linear search by identity that returns null when the callback is absent. A null argument
     * matches the first cleared reference.
     */
    private WeakReference<OrientationCallback> findCallbackRef(OrientationCallback toFind) {

        Iterator<WeakReference<OrientationCallback>> iterator = this.callbacks.iterator();

        WeakReference<OrientationCallback> ref;
        do {

            if (!iterator.hasNext()) {

                return null;
            }

            ref = iterator.next();
        } while (ref.get() != toFind);

        return ref;
    }
    public static OrientationSensorManager getInstance() {

        if (instance == null) {
            instance = new OrientationSensorManager();
        }

        return instance;
    }

    private OrientationSensorManager() {

        this.sensorListener = new OrientationSensorManager.OrientationSensorListener();
        this.sensorManager = (SensorManager) MainActivity.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Cleared references are collected first and removed after the loop, because removing during
     * iteration would throw ConcurrentModificationException. The sensor stops when none is left.
     */
    private void notifyCallbacks() {

        ArrayList<WeakReference<OrientationCallback>> clearedRefs = new ArrayList<>();

        Iterator<WeakReference<OrientationCallback>> iterator = this.callbacks.iterator();

        while (iterator.hasNext()) {

            WeakReference<OrientationCallback> ref = iterator.next();

            if (ref.get() == null) {

                clearedRefs.add(ref);

                continue;
            }

            ref.get().onRotationChanged(this.rotation);
        }

        for (WeakReference<OrientationCallback> ref : clearedRefs) {

            this.callbacks.remove(ref);
        }

        this.removeReference(null);
    }

    private void unregisterSensor() {

        this.sensorManager.unregisterListener(this.sensorListener);
    }

    private void registerSensor() {

        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregisters the sensor whenever the list is empty, even when ref is null. Cleared references
     * do not count.
     */
    private void removeReference(WeakReference<OrientationCallback> ref) {

        if (ref != null) {

            this.callbacks.remove(ref);
        }

        this.callbacks.removeIf(callback -> callback.get() == null);

        if (this.callbacks.size() == 0) {

            this.unregisterSensor();
        }

    }

    /**
     * Duplicates are ignored. The sensor is registered when the list holds exactly one reference
     * after the add, which covers the first callback. Cleared references still count here, since
     * they are purged only on removal or notification.
     */
    public void addCallback(OrientationCallback callback) {

        if (this.findCallbackRef(callback) == null) {

            this.callbacks.add(new WeakReference<>(callback));
        }

        if (callbacks.size() == 1) {

            registerSensor();
        }

    }

    public void removeCallback(OrientationCallback callback) {

        this.removeReference(this.findCallbackRef(callback));
    }

    public interface OrientationCallback {

        void onRotationChanged(int rotation);
    }

    private class OrientationSensorListener implements SensorEventListener {

        private OrientationSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            float x = event.values[0];
            float y = event.values[1];

            int newRotation = OrientationSensorManager.this.rotation;

            // Thresholds of ±5 m/s² on the x and y gravity components decide which edge points
            // down. Example: x = -9.5 and y = 0.3 give 90. A phone lying flat, with x and y near
            // 0, matches no branch and keeps the old rotation.
            if (x < 5.0F && x > -5.0F && y > 5.0F) {

                newRotation = 0;

            } else if (x < -5.0F && y < 5.0F && y > -5.0F) {

                newRotation = 90;

            } else if (x < 5.0F && x > -5.0F && y < -5.0F) {

                newRotation = 180;

            } else if (x > 5.0F && y < 5.0F && y > -5.0F) {

                newRotation = 270;

            }

            // Callbacks are notified only when the rotation actually changes.
            if (OrientationSensorManager.this.rotation != newRotation) {

                OrientationSensorManager.this.rotation = newRotation;

                OrientationSensorManager.this.notifyCallbacks();
            }

        }
    }
}
