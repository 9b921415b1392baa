/*
 * Supplies screen and view geometry to the image browser. Screen width and height are read from an
 * activity's display metrics on first request and then cached in public fields of one shared
 * instance. The status bar height is taken from the top edge of the window's visible frame, and a
 * view's position comes from its on-screen location. Callers reach the shared instance through
 * getInstance, which returns the one held by InstanceHolder.
 */
package com.talletia.smartrouter.imagebrowse.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class WindowUtil {

    public int screenWidth;
    public int screenHeight;

    public static WindowUtil getInstance() {
        return InstanceHolder.getInstance2();
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Zero means not yet measured. The first nonzero value is kept on the shared instance, and
        // later calls return it without reading the display again.
        if (screenHeight != 0) {
            return screenHeight;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            screenHeight = outMetrics.heightPixels;
            return screenHeight;
        }
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }
        if (screenWidth != 0) {
            return screenWidth;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            return screenWidth;
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStateBarHeight(Context context) {
        // The context must be an Activity, or the cast throws. The top of the window's visible
        // frame is returned as the status bar height.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    /**
     * 获取控件在屏幕的位置
     *
     * @return x:左边缘 y:上边缘
     */
    public int[] getViewLocation(View view) {
        // getLocationOnScreen fills this as [x, y], the view's top-left corner in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }


    /**
     * Holds the single instance, created when this holder class is first loaded.
     */
    public static class InstanceHolder {
        public static final WindowUtil INSTANCE = new WindowUtil();

        public static WindowUtil getInstance2() {
            return InstanceHolder.INSTANCE;
        }
    }
}
