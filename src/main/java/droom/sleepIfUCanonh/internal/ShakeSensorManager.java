package droom.sleepIfUCanonh.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes of the device for the shake mission, from the accelerometer. A shake is counted
 * each time the acceleration beyond gravity, in g, rises above the threshold; it has to fall back
 * below half the threshold before the next one counts. When the count reaches the goal the
 * callback hears onShakeFinished and counting stops.
 */
public class ShakeSensorManager implements SensorEventListener {

    public interface ShakeCallback {
        void onShakeCountChanged(int shakeCount);

        void onShakeFinished();
    }

    /**
     * The latest accelerometer reading as text. TaskService compares it over time to notice a
     * sensor that stopped delivering.
     */
    public static String lastSensorValue = "";

    private static ShakeSensorManager instance;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeCallback callback;
    /**
     * 0 = idle (no shake session), 1 = counting.
     */
    private int status = 0;
    private int goal;
    private double threshold;
    private int count = 0;
    private boolean armed = true;

    private ShakeSensorManager() {
    }

    public static synchronized ShakeSensorManager getInstance() {
        if (instance == null) {
            instance = new ShakeSensorManager();
        }
        return instance;
    }

    public void init(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public int getStatus() {
        return status;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setCallback(ShakeCallback callback) {
        this.callback = callback;
    }

    public int getCount() {
        return count;
    }

    public void start() {
        if (status == 1) {
            return;
        }
        status = 1;
        armed = true;
        if (sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Ends the session: the sensor is released and the count starts again from 0 next time.
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        status = 0;
        count = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        lastSensorValue = x + "," + y + "," + z;
        if (status != 1) {
            return;
        }

        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH)
                / SensorManager.GRAVITY_EARTH;
        if (!armed) {
            if (force < threshold / 2) {
                armed = true;
            }
            return;
        }
        if (force > threshold) {
            armed = false;
            count++;
            if (callback != null) {
                callback.onShakeCountChanged(count);
            }
            if (count >= goal) {
                stop();
                if (callback != null) {
                    callback.onShakeFinished();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
