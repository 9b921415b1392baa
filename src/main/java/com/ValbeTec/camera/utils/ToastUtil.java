/*
 * Shows toasts through one shared Toast, so each new message replaces the previous text instead of
 * queuing another toast. Exceptions are swallowed, and printed only when LogSwitch.isLogOn is set.
 */
package com.ValbeTec.camera.utils;

import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

public class ToastUtil {
    public static Toast lastToast;

    public static Toast makeText(int resId, int duration) {
        try {
            // Only the first call creates the Toast and uses the duration; later calls change just
            // the text.
            if (lastToast == null) {
                lastToast = Toast.makeText(AppApplication.getInstance(), resId, duration);
            } else {
                lastToast.setText(resId);
            }
            lastToast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return lastToast;
    }

    public static Toast makeText(CharSequence text, int duration) {
        try {
            if (lastToast == null) {
                lastToast = Toast.makeText(AppApplication.getInstance(), text, duration);
            } else {
                lastToast.setText(text);
            }
            lastToast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return lastToast;
    }
}
