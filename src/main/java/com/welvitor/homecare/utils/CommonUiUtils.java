/*
 * Holds window and screen helpers for activities and dialogs: a full-width, bottom-anchored dialog
 * style, dp-to-pixel conversion, system UI visibility flags for the status and navigation bars, a
 * night-mode check, screen size reads, and a start-then-finish navigation step. The bar helpers
 * change only their own bits of the decor view's visibility flags and keep the rest, so they can
 * be combined with fullScreen in any order.
 */
package com.welvitor.homecare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welvitor.homecare.R;

public class CommonUiUtils {

    public static final String TAG = "CommonUiUtils";

    public static void initDialogWindow(Window win) {
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // shown at the bottom of the screen
        win.setGravity(Gravity.BOTTOM);
        // The width change on params takes effect only once the attributes are written back here.
        win.setAttributes(params);

        win.setBackgroundDrawableResource(R.drawable.zte_dialog_background);
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero; for example 1.5 dp
     * at density 1.5 is 2.25 px and returns 2.
     */
    public static int dp2px(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics());
    }

    //沉浸式布局，实现白天和暗黑模式变化的返回键和状态栏颜色
    public static void setLightStatusbar(Activity activity, boolean isDarkMode) {
        // A true argument ORs in SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark status bar
        // icons, and false clears that bit; all other visibility bits are kept.
        final Window window = activity.getWindow();
        if (isDarkMode) {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }

    //沉浸式布局，实现白天和暗黑模式变化的返回键和状态栏颜色
    public static void setLightNavigationBar(Activity activity, boolean isDarkMode) {
        // Same pattern as setLightStatusbar for SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, reading the
        // current bits once before changing that flag.
        final Window window = activity.getWindow();
        int statusBarMode = window.getDecorView().getSystemUiVisibility();
        if (isDarkMode) {
            window.getDecorView().setSystemUiVisibility(statusBarMode | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(statusBarMode & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        }
    }

    //沉浸式布局，状态栏透明
    public static void fullScreen(Activity activity) {
        // Lets content lay out behind the status bar while keeping a stable layout, ORed into the
        // existing bits.
        int effectFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        final Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility() | effectFlag);
        // setStatusBarColor only applies while the window draws the system bar backgrounds, so
        // this flag is added before the transparent color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Tests only the night-yes bit of the current configuration's uiMode.
     */
    public static boolean isDarkMode(Context context) {
        return ((context.getResources().getConfiguration().uiMode) & Configuration.UI_MODE_NIGHT_YES)
                != 0;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static void goToActivityWithFinish(Activity activity, Class<?> cls, Intent bundle)
    {
        // Extras from the given intent are copied, and the flags are set only when an intent is
        // passed. The calling activity is finished right after the start, so it does not stay
        // behind the new one.
        Intent intent = new Intent(activity, cls);
        if(bundle != null) {
            Bundle extras = bundle.getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, "goToActivityWithFinish:"+extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
