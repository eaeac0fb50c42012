/*
 * Watches the proximity sensor, reports near and far to a ProximityListener, and owns a proximity
 * wake lock that lets the screen turn off while something is close. The constructor resolves the
 * sensor and creates the wake lock only if a sensor exists; without one, every public method does
 * nothing. startListening and stopListening register and unregister the sensor callbacks, and the
 * two wake-lock methods work on their own, guarded by isHeld so repeated calls neither stack nor
 * fail.
 */
package com.dallefen.splitter.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class ProximityController implements SensorEventListener {
    private final SensorManager sensorManager;
    private Sensor proximitySensor;

    private PowerManager.WakeLock wakeLock;
    private final ProximityListener listener;

    public ProximityController(Context context, ProximityListener listener) {
        if(context == null || listener == null){
            throw new IllegalArgumentException("You must pass a non-null context and delegate");
        }
        // Only the application context is used, so the controller holds no reference to the
        // caller's context.
        context = context.getApplicationContext();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;

        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if(this.proximitySensor == null){
            return;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int proximityScreenOffWakeLock;
        // Before Lollipop the wake-lock level is read by reflection, with a fixed fallback value
        // if that lookup throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                proximityScreenOffWakeLock = PowerManager.class
                        .getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
            } catch (Exception e){
                proximityScreenOffWakeLock = 0x00000020;
            }
        } else {
            proximityScreenOffWakeLock = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
        }
        this.wakeLock = powerManager.newWakeLock(proximityScreenOffWakeLock, ProximityController.class.getSimpleName());
    }

    public void acquireWakeLock() {
        // Acquired with no timeout, so it stays held until releaseWakeLock is called.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void startListening(){
        if(sensorManager != null && proximitySensor != null){
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void stopListening() {
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored.
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        try {
            // A reading under 5 that is not the sensor's maximum range calls onNear, and anything
            // else calls onFar. Example with a 5.0 maximum: 0.0 gives onNear, 5.0 gives onFar.
            if (event.values[0] < 5.0f && event.values[0] != proximitySensor.getMaximumRange()) {
                listener.onNear();
            } else {
                listener.onFar();
            }
        } catch (Exception e) {
            // Exceptions from reading the event or from the listener are logged rather than
            // thrown, so one failing callback does not stop later events.
            Log.e(ProximityController.class.getSimpleName(), "onSensorChanged exception", e);
        }
    }

    public interface ProximityListener {
        void onNear();

        void onFar();
    }

}
