/*
 * Sends the user's push choice to the server and applies the answer to app-wide push state.
 * setPush records the requested value and calls setPushSetting with the Ali push device id,
 * tagging the response with the set-pushtoken path. onSuccess and onError then update
 * AppApplication.BackgroundPush and FreeLoginHelper's push switch. getInstance keeps one shared
 * instance, and each call replaces its TAG.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.AlibabaPushTag;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;

import lib.zte.homecare.entity.AliPush;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class PushSetting implements ResponseListener {

    public static PushSetting instance = null;
    public final Context context;
    public String TAG = PushSetting.class.getSimpleName();
    public Boolean autoLoginPush = Boolean.FALSE;

    public PushSetting(Context cxt, String tag) {
        context = cxt;
        TAG = tag;
    }

    /**
     * The first call creates the instance with the application context; later calls reuse it.
     */
    public static PushSetting getInstance(String tag) {
        if (instance == null) {
            instance = new PushSetting(AppApplication.getAppContext(), tag);
        }
        instance.TAG = tag;

        return instance;
    }

    @Override
    public void onError(String method, int errorCode) {

        if ("/api/v3/userenv/set-pushtoken".equals(method)) {

            // After a failed set-pushtoken call, BackgroundPush becomes the opposite of the
            // requested value, for example false after setPush(true), and false when the request
            // was null.
            if (autoLoginPush == null) {
                AppApplication.BackgroundPush = false;
            } else {
                AppApplication.BackgroundPush = !autoLoginPush;
            }
        }
        // This runs for an error on any method, not only set-pushtoken.
        FreeLoginHelper.getInstance().updatePushSwitch(AppApplication.BackgroundPush);
    }

    @Override
    public void onSuccess(String method, Object object) {
        if ("/api/v3/userenv/set-pushtoken".equals(method)) {
            SharedPreferences sp = context.getSharedPreferences("aboutPush", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            try {
                // The server's acceptpush value replaces the requested one. If the cast fails, the
                // requested value stays, and a null then becomes false below.
                autoLoginPush = ((AliPush) object).isAcceptpush();
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }

            if (autoLoginPush == null) {
                autoLoginPush = false;
            }

            // Saved in the "aboutPush" preferences under "backgroundPush".
            editor.putBoolean("backgroundPush", autoLoginPush);
            editor.commit();

            AppApplication.BackgroundPush = autoLoginPush;
            // When push is on, the push account is bound to the signed-in username.
            if (AppApplication.BackgroundPush) {
                // 绑定账号
                AliPushHelper.bindAccount(AppApplication.signinfo.getUsername());
            }

            // When push is off, the fixed platform and product tags and the current version tag
            // are removed.
            if (autoLoginPush == false) {
                String[] tags = new String[]{"Android", "HN5", "HN1", "LOCK", AlibabaPushTag.currentVersionName};
                AliPushHelper.removeTags(tags);
            }

            FreeLoginHelper.getInstance().updatePushSwitch(AppApplication.BackgroundPush);
        }
    }

    public void setPush(Boolean accept) {
        autoLoginPush = accept;

        try {
            // If building the request throws, it is only logged, and autoLoginPush already holds
            // the new value.
            HttpAdapterManger.getPushRequest().setPushSetting(autoLoginPush, AliPushHelper.getDeviceId(), "ali", new ZResponse("/api/v3/userenv/set-pushtoken", this));
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }

}
