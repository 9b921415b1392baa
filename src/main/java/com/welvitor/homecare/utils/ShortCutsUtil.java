/*
 * Keeps an app shortcut request (add device, messages or customer-service chat) in the static
 * shortCuts field and opens the matching screen. startImmediatelyShortCutsActivity acts at once
 * only when a live, non-splash activity is on top and a login token exists; otherwise the request
 * stays stored. startLoginShortCutsActivity performs whatever request is stored and then clears
 * it. Both depend on AppApplication's activity list and its mainActivity.
 */
package com.welvitor.homecare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.activity.SplashActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShortCutsUtil {
    public static final String SHORT_CUTS_ADD = "add";
    public static final String SHORT_CUTS_MES = "message";
    public static final String SHORT_CUTS_QQ = "qq";

    /**
     * Pending shortcut shared by both methods; null or empty means none is pending.
     */
    public static String shortCuts;
    public static boolean startImmediatelyShortCutsActivity(Context context,String shortCuts){
        if (TextUtils.isEmpty(shortCuts))return false;
        //限定MainActivity,当当前activity是SplashActivity时禁止调用
        ShortCutsUtil.shortCuts = shortCuts;
        Activity activity;
        // Walks the activity list from its end, removing cleared or finishing references, so
        // activity ends up as the topmost live one or null; this trims the shared list as a side
        // effect.
        if (AppApplication.allActivity != null && !AppApplication.allActivity.isEmpty()){
            activity = null;
            while (!AppApplication.allActivity.isEmpty()){
                activity = AppApplication.allActivity.get(AppApplication.allActivity.size()-1).get();
                if (activity == null || activity.isFinishing()) {
                    AppApplication.allActivity.remove(AppApplication.allActivity.size() - 1);
                    activity = null;
                }else break;
            }
        }else {
            activity = null;
        }
        // Returning false here leaves shortCuts set, so the request stays pending.
        if (activity == null || activity instanceof SplashActivity)return false;
        try{
            // With no access token nothing opens, shortCuts is kept and the method still returns
            // true.
            if (!TextUtils.isEmpty(AppApplication.access_token)){
                if (ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_ADD)) {
                    // If the add screen is already on top nothing restarts; otherwise the stack is
                    // unwound to MainActivity first.
                    if (!(activity instanceof AddProductActivity)) {
                        AppApplication.finishToActivity(MainActivity.class);
                        AppApplication.getInstance().mainActivity.deviceClick(null);
                        context.startActivity(new Intent(context, AddProductActivity.class));
                    }
                }else if (ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_MES)) {
                    AppApplication.finishToActivity(MainActivity.class);
                    AppApplication.getInstance().mainActivity.messageClick(null);
                } else if (ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_QQ)
                        && !(activity instanceof QQcustomerserviceActivity)) {
                    // The chat screen gets its URL from the server info and is not started again
                    // when it is already on top.
                    Intent intent = new Intent(context, QQcustomerserviceActivity.class);
                    intent.putExtra("url", AppApplication.getServerInfo().getZteQqhelpurl());
                    context.startActivity(intent);
                }
                ShortCutsUtil.shortCuts = null;
            }
        }catch (Exception e){
            // Any exception drops the request, so it is not tried again.
            ShortCutsUtil.shortCuts = null;
            if (LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Checks neither the top activity nor the token, and its messages branch does not unwind to
     * MainActivity; it clears shortCuts and returns true in every case.
     */
    public static boolean startLoginShortCutsActivity(Context context){
        if (!TextUtils.isEmpty(shortCuts)) {
            if (ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_ADD)){
                AppApplication.finishToActivity(MainActivity.class);
                Intent intent = new Intent(context, AddProductActivity.class);
                context.startActivity(intent);
            }else if (ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_MES)){
                AppApplication.getInstance().mainActivity.messageClick(null);
            }else if(ShortCutsUtil.shortCuts.equals(ShortCutsUtil.SHORT_CUTS_QQ)){
                Intent intent = new Intent(context, QQcustomerserviceActivity.class);
                intent.putExtra("url", AppApplication.getServerInfo().getZteQqhelpurl());
                context.startActivity(intent);
            }
        }
        shortCuts = null;
        return true;
    }
}
