/*
 * Shows toasts through one shared Toast built on the application context, so a new message
 * replaces the text of the existing one instead of queueing another.
 */
package com.welvitor.homecare.utils;

import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;

/**
 * @file ToastUtil
 * @brief
 * Toast工具类
 */
public class ToastUtil {
	/**
	 * Created on first use and then kept; it stays null, and is returned as null, if creation
	 * throws.
	 */
	public static Toast toast = null;
	
    public static Toast makeText(int resId) {
        return makeText(resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(CharSequence text) {
        return makeText(text, Toast.LENGTH_SHORT);
    }
	
    /** Older call form; the shared Toast always uses the application context. */
    public static Toast makeText(android.content.Context context, CharSequence text, int duration) {
        return makeText(text, duration);
    }

    public static Toast makeText(android.content.Context context, int resId, int duration) {
        return makeText(resId, duration);
    }

    public static Toast makeText(int resId, int duration) {
        try {
            // duration only applies when the Toast is first created; later calls change the text
            // but keep that first duration.
            if(null == toast) {
                toast = Toast.makeText(AppApplication.getInstance(), resId, duration);
            } else {
                toast.setText(resId);
            }
            toast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return toast;
    }
    public static Toast makeText(CharSequence text, int duration) {
        try {
            if(null == toast) {
                toast = Toast.makeText(AppApplication.getInstance(), text, duration);
            } else {
                toast.setText(text);
            }
            toast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return toast;
    }
}
