/*
 * Turns each Alibaba Cloud push message into a Bundle and routes it either to the home screen or
 * to a system notification. onMessage parses the JSON content, drops messages without params or
 * with an unsupported action, and fills the Bundle with keys that depend on the action. It posts
 * EventBus events so alarm and device lists can refresh. It then picks the newest live Activity
 * from AppApplication.allActivity to choose between an in-app notice and NewMessageNotification.
 * The other SDK callbacks only log their arguments.
 */
package com.welvitor.homecare.broadcastReceiver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.uicomponent.NewMessageNotification;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.CancelShareCameraMessage;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import com.welvitor.homecare.entity.emc.EMAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云推送广播接收器
 *
 */
public class AlibabaPushReceive extends MessageReceiver {


	/**
	 * Log tag passed to every NewLog.debug call in this receiver.
	 */
	public final String tag=AlibabaPushReceive.class.getSimpleName();

	/**
	 * Handles data messages from the push SDK; everything the UI later reads comes from the Bundle
	 * built here.
	 */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {

		NewLog.debug(tag, "onMessage :  getAppId() : "+cPushMessage.getAppId()+
				"" +
				"  getContent() : " +cPushMessage.getContent()+"  getMessageId() : " +cPushMessage.getMessageId() +" getTitle() : "+cPushMessage.getTitle());


		String title  = null;
		JSONObject info = null;
		JSONObject paramsObject = null;
		String content=null;
		// If the content is not valid JSON the exception is swallowed, paramsObject stays null and
		// the method returns just below, so nothing is shown.
		try {
			title = cPushMessage.getTitle();
			info = new JSONObject(cPushMessage.getContent());
			content = info.optString("content");
			paramsObject  = info.optJSONObject("params");

		} catch (JSONException e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
		}
		if (paramsObject==null){
			return ;
		}
		// optInt yields -1 when the key is missing or not numeric. The boxed values are compared
		// only with int constants below, so they are unboxed and matched by value.
		Integer  action = paramsObject.optInt("action",-1);
		Integer  cate = paramsObject.optInt("cate",-1);

		if (!Utils.hasSameDataInClassField(EMAction.class,action)) return;//过滤掉不支持的action

		Bundle bundle=new Bundle();
		bundle.putInt("action",action);
		bundle.putInt("cate",cate);
		bundle.putString("title",title);

		// optString returns an empty string, not null, when emid is absent, so the later null
		// checks pass and an empty emid can be stored.
		String emid = null;
		try {
			emid = paramsObject.optString("emid");
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
		}
		switch (action) {

			// For interactive video, ext holds a second JSON document encoded as a string. Image
			// encryption fields are copied only when both the method and the key are present.
			case EMAction.INTERACT_VIDEO:
				JSONObject imageObj = null;
				if(paramsObject.has("ext")){
					try {
						imageObj = new JSONObject(paramsObject.optString("ext"));
						if(imageObj.has("imageurl")) {
							bundle.putString("image_url", imageObj.getString("imageurl"));
							if(imageObj.has("image_encryptmethod") && imageObj.has("image_mediakey")) {
								bundle.putInt("image_encryptmethod", imageObj.getInt("image_encryptmethod"));
								bundle.putString("image_mediakey", imageObj.getString("image_mediakey"));
							}
						}
					} catch (JSONException e) {
						if(LogSwitch.isLogOn)e.printStackTrace();
					}
				}


				// imageObj is non-null only when ext existed and parsed, so without it no oid is
				// stored and the CautionMessage posted later carries a null oid.
				if(imageObj!=null){
					String video_url = imageObj.optString("videourl");
					String oid = paramsObject.optString("oid");
					// Unlike the detection branch, ts here comes from the top-level content
					// object, not from params.
					String ts = info.optString("ts");
					bundle.putString("current_video_url", video_url);
					bundle.putString("oid", oid);
					bundle.putString("emid", emid);
					bundle.putString("ts", ts);
					try {
						if(imageObj.has("video_encryptmethod"))
							bundle.putInt("video_encryptmethod", imageObj.getInt("video_encryptmethod"));
						if(imageObj.has("video_mediakey"))
							bundle.putString("video_mediakey", imageObj.getString("video_mediakey"));
					} catch (JSONException e) {
						if(LogSwitch.isLogOn)e.printStackTrace();
					}
				}

				break;

			case EMAction.NOTICE_NORMAL:
				if(emid!=null)
					bundle.putString("emid", emid);
				bundle.putString("message", content);
				break;

			// URL notices and adverts put the same keys into the Bundle: emid, url and message.
			case EMAction.NOTICE_WITH_URL:
			case EMAction.ADVERT:
				String noticeUrl = paramsObject.optString("url");
				if(emid!=null)
					bundle.putString("emid", emid);
				bundle.putString("url", noticeUrl);
				bundle.putString("message",  content);
				break;



			// Detection alerts expect ext to hold "images" and "thumbs" arrays and use only the
			// first entry of each. A JSONException at any step stops filling, so if "thumbs" is
			// missing, imageUrl is set but emid, oid and theContent are not.
			case EMAction.DETECTION_MOTION:
			case EMAction.DETECTION_PERSON:
			case EMAction.DETECTION_SOUND:
				String oid = paramsObject.optString("oid");
				String imagesPreStr = paramsObject.optString("ext");
				try {

					if (paramsObject.has("ts")) {
						bundle.putString("ts", paramsObject.optString("ts"));

					}
					JSONObject imageObject = new JSONObject(imagesPreStr);
					JSONArray imageArray = imageObject.getJSONArray("images");
					bundle.putString("imageUrl", (String) imageArray.get(0));

					JSONArray thumbsArray = imageObject.getJSONArray("thumbs");
					bundle.putString("thumbUrl", (String) thumbsArray.get(0));
					bundle.putString("emid", emid);
					bundle.putString("theContent", content);
					bundle.putString("oid", oid);
					if (imageObject.has("thumb_encryptmethod"))
						bundle.putInt("thumb_encryptmethod", imageObject.getInt("thumb_encryptmethod"));
					if (imageObject.has("thumb_mediakey"))
						bundle.putString("thumb_mediakey", imageObject.getString("thumb_mediakey"));

					if (imageObject.has("image_encryptmethod"))
						bundle.putInt("image_encryptmethod", imageObject.getInt("image_encryptmethod"));
					if (imageObject.has("image_mediakey"))
						bundle.putString("image_mediakey", imageObject.getString("image_mediakey"));




					// Video encryption fields are read from params itself, while the thumb and
					// image ones come from the ext object.
					if (paramsObject.has("video_encryptmethod"))
						bundle.putInt("video_encryptmethod", paramsObject.getInt("video_encryptmethod"));
					if (paramsObject.has("video_mediakey"))
						bundle.putString("video_mediakey", paramsObject.getString("video_mediakey"));

					if (paramsObject.has("videos")) {
						String videoStr = paramsObject.getString("videos");
						JSONArray videos = new JSONArray(videoStr);
						if (videos.length() > 0) {
							bundle.putString("video_path", videos.get(0).toString());
						}
					}

					// The integer video_duration is stored as a double under "duration", and 11 is
					// used when the key is absent.
					if (paramsObject.has("video_duration")) {
						bundle.putDouble("duration", paramsObject.getInt("video_duration"));
					}else{
						bundle.putDouble("duration", 11);
					}

				} catch (JSONException e) {
					if(LogSwitch.isLogOn)e.printStackTrace();
				}
				break;
			// Assigns the oid variable declared in the detection case, which is still in scope
			// within the switch.
			case EMAction.UPGRADE_CAMERAROM:
				String fwrlsnoteurl = paramsObject.optString("fwrlsnoteurl");
				String fwrlsver = paramsObject.optString("fwrlsver");
				oid = paramsObject.optString("oid");
				bundle.putString("fwrlsver", fwrlsver);
				bundle.putString("fwrlsnoteurl", fwrlsnoteurl);
				bundle.putString("oid", oid);
				break;
			// Any other supported action gets an optional sensorId and a ts set to the receipt
			// time in epoch milliseconds, not a timestamp from the payload.
			default:
				if(!TextUtils.isEmpty(paramsObject.optString("sensorId")))
					bundle.putString("sensorId", paramsObject.optString("sensorId"));

				String id = paramsObject.optString("oid");
				if(emid!=null)
					bundle.putString("emid", emid);
				bundle.putString("oid", id);
				long nowTs = System.currentTimeMillis();
				bundle.putString("ts", String.valueOf(nowTs));
				break;
		}


		// Alarm-type actions post CautionMessage with whatever oid the switch stored, which may be
		// null for branches that set none.
		if ( action==EMAction.DETECTION_MOTION || action==EMAction.DETECTION_SOUND || action==EMAction.DETECTION_PERSON || action==EMAction.UPGRADE_SECHOSTROM || action==EMAction.SOS_NORMAL
				|| action==EMAction.SOS_RMTCTRL || action==EMAction.FAULT_SECHOST_MASTEROFFLINE || action==EMAction.FAULT_SENSOR || action==EMAction.FAULT_SENSOR_LOWPOWER
				|| action==EMAction.FALUT_SECHOST_LOWPOWER || action==EMAction.GAS_NORMAL || action==EMAction.GAS_CO || action==EMAction.GAS_LNG
				|| action==EMAction.BREAKIN_DOORLOCK || action==EMAction.BREAKIN_IRDA || action==EMAction.WARN_HOST_DISARM || action==EMAction.INTERACT_VIDEO
				|| action==EMAction.UPGRADE_CAMERAROM || action==EMAction.ADMIN_PASSWORD || action==EMAction.WIFI_PASSWORD || action==EMAction.FAMILY_CONCERN ) { //发送事件，进行告警信息的更新
			EventBus.getDefault().post(new CautionMessage(bundle.getString("oid")));

		}

		// A cancelled share always refreshes the device list here; the branch further down may
		// post a second refresh.
		if(action==EMAction.NOTICE_SHARE_CANCELLED){

			String oid = paramsObject.optString("oid");
			EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, oid));

		}

		// Falls back to the app name so notifications always have a title.
		if(title==null){
			title=context.getResources().getString(R.string.app_name);

		}
		// Walks AppApplication.allActivity from the end, popping entries whose Activity was
		// collected or is finishing. This changes the shared list, and if the list empties,
		// activity keeps the last value examined.
		ArrayList<WeakReference<Activity>> allActivity = AppApplication.allActivity;
		Activity activity=null;
		if (allActivity!=null && !allActivity.isEmpty()){
			while (!allActivity.isEmpty()){      //移除已回收或已结束的Activity，取栈顶可用的Activity
				activity=allActivity.get(allActivity.size()-1).get();
				if (activity!=null && !activity.isFinishing()){
					break;
				}else {
					allActivity.remove(allActivity.size()-1);
				}
			}
		}


		// Treats the user as on the home screen only when a HomecareActivity is on top and
		// access_token is non-empty. isResume then decides between in-app handling and a
		// notification.
		if(action==EMAction.NOTICE_SHARE_CANCELLED) {  //当推送的action 为9030
			if (activity!=null && !TextUtils.isEmpty(AppApplication.access_token) && activity instanceof HomecareActivity) { //当前在 主页

				HomecareActivity activity11= (HomecareActivity) activity;
				if (activity11.isResume) { //首页 在前台


					// If the user is viewing the share screen of the very camera whose share was
					// cancelled, only CancelShareCameraMessage is posted and no notice is shown.
					if (AppApplication.isInShareCameraFragmnet &&  ( AppApplication.ChosedCamera!=null && AppApplication.ChosedCamera.getOid().equals(paramsObject.optString("oid"))  ))  //首先判断是不是关闭的设备在分享菜单界面
					{ //关闭的是当前分享界面
						EventBus.getDefault().post(new CancelShareCameraMessage(paramsObject.optString("oid"))); //用EventBus通知
					}else {
						EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, paramsObject.optString("oid")));
						activity11.showNoticeOnly(title,  content,  bundle);
					}


				}else{//首页 在后台

					// The last argument is true when HomecareActivity exists but is paused, and
					// false when there is no such activity or no login.
					NewMessageNotification.notifyThenToMain(context, title, content, bundle, true);
				}
			}else {
				NewMessageNotification.notifyThenToMain(context, title, content, bundle, false);//用户没有登录或不在首页
			}

		}else if(action==EMAction.NOTICE_SHARED_DEVICE) {
			// The refresh is posted first regardless of UI state. When the home screen is resumed,
			// no notice or notification is shown for this action.
			EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));

			if (activity!=null && !TextUtils.isEmpty(AppApplication.access_token) && activity instanceof HomecareActivity) { //当前在 HomecareActivity
				HomecareActivity activity11 = (HomecareActivity) activity;
				if (!activity11.isResume) { //HomecareActivity 在后台
					NewMessageNotification.notify(context, title, content, bundle,true);
				}


			}else {
				NewMessageNotification.notify(context, title, content, bundle,false);//用户没有登录或不在首页
			}



		}else{
			// All remaining actions show an in-app notice when HomecareActivity is resumed and a
			// system notification otherwise.
			if (activity!=null && !TextUtils.isEmpty(AppApplication.access_token) && activity instanceof HomecareActivity) { //当前在 HomecareActivity
				HomecareActivity activity11= (HomecareActivity) activity;
				if (activity11.isResume) { //HomecareActivity 在前台
					activity11.showNotice(title, content, bundle);
				}else{//HomecareActivity 在后台
					NewMessageNotification.notify(context, title, content, bundle,true);
				}


			}else {

				NewMessageNotification.notify(context, title, content, bundle,false);//用户没有登录或不在首页
			}

		}
	}

	/**
	 * The notification callbacks below only log; tapping or removing a notification triggers
	 * nothing else here.
	 */
	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		NewLog.debug(tag, "onNotification :   title : " + title +"  summary : " + summary +"  extraMap : " + extraMap  );

	}

	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		NewLog.debug(tag, "onNotificationOpened : title : " + title +"  summary : " + summary +"   extraMap: "+extraMap );
	}

	@Override
	public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		NewLog.debug(tag, "onNotificationClickedWithNoAction:   title:" + title +"  summary:" + summary +"  extraMap:" + extraMap  );
	}

	@Override
	public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		NewLog.debug(tag, "onNotificationReceivedInApp:   title:" + title +"  summary:" + summary +"  openActivity:" + openActivity  );
	}

	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		NewLog.debug(tag, "onNotificationRemoved :   messageId : " + messageId  );
	}
}
