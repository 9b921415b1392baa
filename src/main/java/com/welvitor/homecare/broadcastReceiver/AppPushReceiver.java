/*
 * Handles callbacks from the Frontia push service. onBind records the bind and, if a session
 * exists, sends the push token to the server; onUnbind clears the bind flag. onMessage parses the
 * payload, builds a Bundle whose keys depend on the action, and posts CautionMessage for listed
 * actions so open screens reload. It then shows an in-app notice in a resumed HomecareActivity, or
 * a system notification otherwise. onNotificationClicked posts CautionMessage and relaunches the
 * launcher activity. Both bind and unbind let SystemSettingActivity allow sign-out; the tag
 * callbacks only log.
 */
package com.welvitor.homecare.broadcastReceiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.uicomponent.NewMessageNotification;
import com.welvitor.homecare.utils.BaiduPushUtils;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.HttpUtils;
import com.welvitor.homecare.utils.ServerAPI;
import com.welvitor.homecare.utils.eventbus.CautionMessage;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushReceiver extends FrontiaPushMessageReceiver {
    public static final String TAG = AppPushReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId="
                + channelId + " requestId=" + requestId;
        Log.d(TAG, responseString);
        // Only a successful bind is recorded. The server call below runs only after a successful
        // bind while a session id is present.
        if (errorCode == 0) {
            BaiduPushUtils.setBind(context, true);
        }
        if (errorCode == 0 && !"".equals(AppApplication.access_token)) {
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("sid", AppApplication.access_token);
            valueMap.put("acceptpush", "true");
            // The token joins appid, userId and channelId with slashes.
            valueMap.put("pushtoken", appid + "/" + userId + "/" + channelId);
            valueMap.put("osname", "android");
            // The map is turned into query parameters by HttpUtils.map2String; "sid" carries the
            // current access token.
            String myUrl = ServerAPI.HOSTNAME + "/api/set-push-setting?" + HttpUtils.map2String(valueMap);
            AQuery aQuery = new AQuery(context);
            aQuery.ajax(myUrl, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String status, AjaxStatus errorStatus) {
                    // The second argument holds the response body; null means none came back, so a
                    // network error is shown.
                    if (status == null) {
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject resultObject = new JSONObject(status);
                        // A missing errcode counts as -1, so any reply without errcode 0 shows the
                        // server's "error" text.
                        if (0 != resultObject.optInt("errcode", -1)) {
                            Toast.makeText(context, resultObject.optString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
        // Runs whatever the errorCode is.
        if (SystemSettingActivity.getInstence() != null) {
            SystemSettingActivity.getInstence().setCanSignout(true);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        String content = null;
        String title = null;
        Long bsnsTimeMillis = null;
        JSONObject jsMsg = null;
        JSONObject customContent = null;
        try {
            // Expects a JSON object with content, title, ts and custom_content.
            jsMsg = new JSONObject(message);
            content = jsMsg.optString("content");
            title = jsMsg.optString("title");
            // bsnsTimeMillis stays null when "ts" is missing or the message is not JSON.
            if (jsMsg.has("ts"))
                bsnsTimeMillis = jsMsg.optLong("ts");
            customContent = jsMsg.optJSONObject("custom_content");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // If the message is not JSON, custom content comes from customContentString and the raw
        // text stays as the message; otherwise the message becomes the content field.
        if (jsMsg == null) {
            try {
                customContent = new JSONObject(customContentString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            message = content;
        }

        if (customContent != null) {

            // A missing action gives -1, which falls into the default branch.
            Integer action = customContent.optInt("action", -1);
            String emid = null;
            String oid = null;
            Bundle data = new Bundle();
            data.putInt("action", action.intValue());
            switch (action){
                case EMAction.NOTICE_WITH_URL:
                    String url = customContent.optString("url");
                    data.putString("url", url);
                    data.putString("message", message);
                    break;
                case EMAction.NOTICE_NORMAL:
                    data.putString("message", message);
                    break;
                case EMAction.INTERACT_VIDEO:
                    oid = customContent.optString("oid");
                    // An empty string is used when the message was not JSON.
                    String createTs = jsMsg != null ? jsMsg.optString("ts") : "";
                    data.putString("oid",oid);
                    data.putString("ts",createTs);
                    break;
                case EMAction.UPGRADE_CAMERAROM:
                    String fwrlsnoteurl = customContent.optString("fwrlsnoteurl");
                    String fwrlsver = customContent.optString("fwrlsver");
                    oid = customContent.optString("oid");
                    data.putString("fwrlsver", fwrlsver);
                    data.putString("fwrlsnoteurl", fwrlsnoteurl);
                    data.putString("oid", oid);
                    break;
                default:
                    //拿到告警ID
                    emid = customContent.optString("emid");
                    //拿到监控点oid
                    oid = customContent.optString("oid");
                    data.putString("emid", emid);
                    data.putString("oid", oid);
                    break;
            }

            // Falls back to the receive time when the message has no ts.
            if(bsnsTimeMillis == null)
                bsnsTimeMillis = System.currentTimeMillis();

            // The format pattern comes from a string resource and uses the device zone; the result
            // is added to the system notification title.
            SimpleDateFormat monthDayfmt = new SimpleDateFormat(AppApplication.getAppContext().getString(R.string.notification_caution_time_format));
            monthDayfmt.setTimeZone(TimeZone.getDefault());
            String monthDay = monthDayfmt.format(new Date(bsnsTimeMillis));
            // These actions post CautionMessage; VideoSquareActivity.onEvent, for example, reloads
            // its list when its first filter is chosen.
            if(action == EMAction.DETECTION_MOTION ||action == EMAction.UPGRADE_SECHOSTROM||action == EMAction.SOS_NORMAL||action == EMAction.SOS_RMTCTRL||action == EMAction.FAULT_SECHOST_MASTEROFFLINE ||action == EMAction.FAULT_SENSOR||
                    action == EMAction.FAULT_SENSOR_LOWPOWER||action == EMAction.FALUT_SECHOST_LOWPOWER||action == EMAction.GAS_NORMAL ||action == EMAction.GAS_CO||action == EMAction.GAS_LNG||action == EMAction.BREAKIN_DOORLOCK||action == EMAction.BREAKIN_IRDA||action == EMAction.WARN_HOST_DISARM ||
                    action == EMAction.INTERACT_VIDEO || action == EMAction.UPGRADE_CAMERAROM) {
                EventBus.getDefault().post(new CautionMessage());
            }
            // optString returns an empty string for a missing key, so this branch is taken only
            // when the message was not JSON.
            if (title == null) {
                title = context.getResources().getString(R.string.app_name);
            }
            Activity activity = null;
            if (AppApplication.allActivity == null || AppApplication.allActivity.size() == 0) {
                activity = null;
            } else {
                // Walks back from the most recent entry, dropping entries whose referent is gone
                // or finishing, and stops at the first live one.
                while (AppApplication.allActivity.size() > 0) {
                    activity = AppApplication.allActivity.get(AppApplication.allActivity.size() - 1).get();
                    if (activity == null || activity.isFinishing())
                        AppApplication.allActivity.remove(AppApplication.allActivity.size() - 1);
                    else
                        break;
                }
            }
            //如果存在未结束的activity，已登录且为HomecareActivity
            if (activity != null && !TextUtils.isEmpty(AppApplication.access_token) && activity instanceof HomecareActivity) {
                // A resumed activity shows the notice in place; a paused one, or any
                // non-HomecareActivity or logged-out case, falls back to a system notification,
                // with the last argument true only in the paused case.
                if (((HomecareActivity) activity).isResume)
                    ((HomecareActivity) activity).showNotice(title, message, data);
                else {
                    NewMessageNotification.notify(context, title + " " + monthDay, message, data, true);
                }
            } else {
                NewMessageNotification.notify(context, title + " " + monthDay, message, data, false);
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContent) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContent;
        Log.d(TAG, notifyString);
        try {
            // Lets listening screens reload before the app comes to the front.
            EventBus.getDefault().post(new CautionMessage());
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Relaunches this app's launcher activity with MAIN/LAUNCHER and
            // NEW_TASK, which is needed when starting from a receiver context. Any failure is
            // passed to ExceptionHandler.
            ComponentName componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
            Intent mainintent = new Intent();
            mainintent.setComponent(componentName);
            mainintent.setAction(Intent.ACTION_MAIN);
            mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainintent);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleError(context, e);
        }
    }

    /**
     * Tag results are only logged; no state changes.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);
        // Only a successful unbind clears the stored bind flag.
        if (errorCode == 0) {
            // 解绑定成功
            BaiduPushUtils.setBind(context, false);
        }
        // Runs whatever the errorCode is, as in onBind.
        if (SystemSettingActivity.getInstence() != null){
            SystemSettingActivity.getInstence().setCanSignout(true);
        }

    }

}
