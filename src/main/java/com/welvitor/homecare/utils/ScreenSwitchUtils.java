/*
 * Turns accelerometer readings into orientation-change events. OrientationSensorListener,
 * registered by start and removed by stop, converts each reading into an angle from 0 to 359
 * degrees, or -1 when the device lies too flat, and sends it to the handler as message 888. The
 * handler compares the angle with the portrait flag and posts an OrientationMessage on the default
 * EventBus only when the device has turned from portrait to landscape or back. Nothing here
 * changes the flag, so callers must update it with setIsPortrait, or the same event is posted
 * again on every reading.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.OrientationMessage;

import de.greenrobot.event.EventBus;

public class ScreenSwitchUtils {

    public static final String TAG = "ScreenSwitchUtils";
    /**
     * These values are sent in OrientationMessage to tell receivers the new orientation.
     */
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_REVERSE_LANDSCAPE = 4;
    public static final int ORIENTATION_REVERSE_PORTRAIT = 3;

    /**
     * volatile lets the double-checked locking in init publish a fully built instance.
     */
    public static volatile ScreenSwitchUtils instance;
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public final OrientationSensorListener listener;
    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that creates it, so
     * the first init call must run on a thread with a Looper, such as the main thread.
     */
    public final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 888) {
                // Angles of exactly 0, 45, 135, 225 or 315, and the -1 for an unknown angle, fall
                // into no range and are ignored. Example: 90 posts reverse landscape only while in
                // portrait.
                int orientation = msg.arg1;

                //竖屏翻转90度,反方向横屏
                if (orientation > 45 && orientation < 135) {
                    if (isPortrait()) {
                        EventBus.getDefault().post(new OrientationMessage(ORIENTATION_REVERSE_LANDSCAPE));
                    }
                }
                //横屏显示逆向正屏
                else if (orientation > 135 && orientation < 225) {
                    // An upside-down angle posts reverse portrait only while the screen is
                    // landscape.
                    if (!isPortrait()) {
                        EventBus.getDefault().post(new OrientationMessage(ORIENTATION_REVERSE_PORTRAIT));
                    }
                }
                //竖屏翻转270度,正向横屏
                else if (orientation > 225 && orientation < 315) {
                    if (isPortrait()) {
                        EventBus.getDefault().post(new OrientationMessage(ORIENTATION_LANDSCAPE));
                    }
                }
                //正向竖屏
                else if ((orientation > 315 && orientation < 360) ||
                        (orientation > 0 && orientation < 45)) {
                    if (!isPortrait()) {
                        EventBus.getDefault().post(new OrientationMessage(ORIENTATION_PORTRAIT));
                    }
                }
            }
        }
    };
    public boolean portrait = true;//当前是否竖屏

    public ScreenSwitchUtils(Context context) {
        NewLog.debug(TAG, "init orientation listener.");
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
    }

    /**
     * Only the first context is used; later calls return the existing instance and ignore their
     * argument.
     */
    public static ScreenSwitchUtils init(Context context) {
        if (instance == null) {
            synchronized (ScreenSwitchUtils.class) {
                if (instance == null) {
                    instance = new ScreenSwitchUtils(context);
                }
            }
        }
        return instance;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setIsPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void start() {
        NewLog.debug(TAG, "start orientation listener.");
        // SENSOR_DELAY_UI sets how often readings are delivered while the listener is registered.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        NewLog.debug(TAG, "stop orientation listener.");
        sensorManager.unregisterListener(listener);
    }

    public class OrientationSensorListener implements SensorEventListener {

        public static final int ORIENTATION_UNKNOWN = -1;
        public static final int ORIENTATION_LEVEL = 0;
        public static final int ORIENTATION_TILTED = 1;
        public static final int ORIENTATION_VERTICAL = 2;
        public final Handler handler;

        public OrientationSensorListener(Handler handler) {
            this.handler = handler;
        }

        public void onSensorChanged(SensorEvent event) {
            // The axes are negated before the angle is computed, so the angle is measured on the
            // reversed readings.
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            int orientation = ORIENTATION_UNKNOWN;
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z
            // value
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;        // 180/π
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                // Example: values[0]=9.8 and values[1]=0 give x=-9.8 and y=0, so atan2 is 180
                // degrees, orientation is 90-180=-90, and normalising gives 270, a landscape
                // angle.
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (handler != null) {
                // The angle travels in arg1. A message is sent for every reading, including -1.
                handler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }

        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    }

}
