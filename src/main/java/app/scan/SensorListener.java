package app.scan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.king.zxing.manager.AmbientLightManager;

/**
 * Reads the light sensor and tells the callback when it is dark (45 lux or less) or bright
 * (100 lux or more), as ZXing Lite's AmbientLightManager does.
 */
public final class SensorListener implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public AmbientLightManager.OnLightSensorEventListener callback;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if (callback == null) {
            return;
        }
        if (lux <= 45f) {
            callback.onSensorChanged(true, lux);
        } else if (lux >= 100f) {
            callback.onSensorChanged(false, lux);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
