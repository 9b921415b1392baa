/*
 * Forwards analytics events to Umeng's MobclickAgent, either bare or with string attributes; the
 * constants are the event IDs callers pass.
 */
package com.welvitor.homecare.utils.EventReporter;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class EventReporter
{
	public static final String EVENT_VIDEO_PLAY = "VideoPlay";//视频播放状况事件
	public static final String EVENT_NETWORK_PLAY_SET = "NetworkPlaySet";//播放/流量事件
	public static final String EVENT_CAMERA_RESET = "CameraReset";//摄像头重置事件
	public static final String EVENT_CAMERA_RESTART = "CameraRestart";//摄像头重启事件
	public static final String EVENT_INSTA_PIC = "InstaPicRequest"; // 即时拍照
	public static final String EVENT_CHECK_UPDATE_TIMEOUT = "check_update_timeout"; // 检查升级超时
	public static final String EVENT_LOGIN = "登录";
	public static final String EVENT_REQUEST_PLAY_TYPE = "播放请求方式";
	
	public static void onEvent(Context context, String eventId)
	{
		MobclickAgent.onEvent(context, eventId);
	}
	
	/**
	 * The attribute map goes straight to MobclickAgent with the event.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> map)
	{
		MobclickAgent.onEvent(context, eventId, map);
	}

}
