/*
 * Shows short on-screen messages through one shared static Toast. Every Notify overload returns
 * silently when no app listener is registered or the listener reports running in the background,
 * and the Context overloads also skip an Activity that is finishing. The first message shown
 * creates the Toast; later calls only replace its text, so the context and duration of that first
 * call stay in effect.
 */
package lib.zte.router.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.peltelin.LogSwitch;

import lib.zte.router.ZTERouterSDK;

/**
 * @Objective: 给用户提示信息类
 */
public class ZNotify {
	/**
	 * Uses the SDK's global context. Any exception from building or showing the toast is swallowed
	 * and printed only when logging is on.
	 */
	public static void Notify(String message) {
		if(ZTERouterSDK.getAppRouterListener()==null||ZTERouterSDK.getAppRouterListener().isRunBack()){
		    // 后台运行时不使用 toast 提示
		    return;
        }
		try{
			if (toast == null) {
				toast = Toast.makeText(ZTERouterSDK.getContext(), message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
			toast.show();
		}catch (Exception e){
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an empty string when the SDK has no context, instead of resolving the resource.
	 */
	public static String getResourceString(int resid){
	    if(ZTERouterSDK.getContext()!=null){
	        return ZTERouterSDK.getContext().getResources().getString(resid);
        }
	    return "";
    }

	/**
	 * The duration takes effect only when this call creates the toast; once the toast exists, only
	 * its text changes.
	 */
	public static void Notify(String message, int duration) {
        if(ZTERouterSDK.getAppRouterListener()==null||ZTERouterSDK.getAppRouterListener().isRunBack()){
            // 后台运行时不使用 toast 提示
            return;
        }
        try {
            if (toast == null) {
                toast = Toast.makeText(ZTERouterSDK.getContext(), message, duration);
            } else {
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

	}

    /**
     * context is used only when the shared toast is first created.
     */
    public static void Notify(Context context, String message) {
        if(ZTERouterSDK.getAppRouterListener()==null||ZTERouterSDK.getAppRouterListener().isRunBack()){
            // 后台运行时不使用 toast 提示
            return;
        }
	    //页面正在销毁时不弹出toast
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try{
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
        }catch (Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    public static void Notify(Context context, String message, int duration) {
        if(ZTERouterSDK.getAppRouterListener()==null||ZTERouterSDK.getAppRouterListener().isRunBack()){
            // 后台运行时不使用 toast 提示
            return;
        }
        //页面正在销毁时不弹出toast
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            if (toast == null) {
                toast = Toast.makeText(context, message, duration);
            } else {
                toast.setText(message);
            }
            toast.show();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
	
	public static Toast toast;
}
