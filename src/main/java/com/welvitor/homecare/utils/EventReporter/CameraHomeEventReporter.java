/*
 * Reports camera home-screen actions as analytics events. Each static method pairs one of the
 * event id constants with a parameter map and passes both to BaseEventReporter.onEvent. The map
 * always comes from BaseEventReporter.getBaseMap(oid). Methods with extra arguments add one or two
 * string entries to it before sending. The class keeps no state of its own, so its methods can be
 * called in any order and any number of times.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.Map;

public class CameraHomeEventReporter {
	public static final String motionAlarmSeeEvent = "CAMotionAlarmSee";

	public static final String firmwareUpEvent = "RTFirmwareUp";

	/**
	 * 亲情视频
	 */
	public static final String hiVideoEvent = "CAHiVideo";

	/**
	 * 视频播放
	 */
	public static final String videoPlayEvent = "CAVideoPlay";

	/**
	 * 离线诊断
	 */
	public static final String offlineDiagnosisEvent = "CAOfflineDiagnosis";

	/**
	 * 图像模糊(低网速)诊断
	 */
	public static final String lowNetDiagnosisEvent = "CALowNetDiagnosis";

	/**
	 * 视频播放模式
	 */
	public static final String playModeEvent = "CAPlayMode";

	/**
	 * 视频质量
	 */
	public static final String videoQualityEvent = "CAVideoQuality";

	/**
	 * 移动侦测
	 */
	public static final String movingTrackingEvent = "CAMovingTracking";

	/**
	 * 夜视
	 */
	public static final String nightVisionEvent = "CANightVision";

	/**
	 * 立即拍摄
	 */
	public static final String instaPicRequestEvent = "CAInstaPicRequest";

	/**
	 * 截屏
	 */
	public static final String screenShotEvent = "CAScreenShot";

	/**
	 * 录屏
	 */
	public static final String videoRecordEvent = "CAVideoRecord";

	/**
	 * 声音控制
	 */
	public static final String soundControlEvent = "CASoundControl";

	/**
	 * 对讲
	 */
	public static final String talkEvent = "CATalk";

	/**
	 * 我的相册
	 */
	public static final String myAlbumEvent = "CAMyAlbum";

	/**
	 * 云控
	 */
	public static final String cloudControlEvent = "CACloudControl";

	/**
	 * 我的相册
	 */
	public static void setEVENT_CHAlbum(String oid) {
		// Album opens send the base map as returned, with no extra entries, like the other
		// single-argument methods in this class.
		BaseEventReporter.onEvent(myAlbumEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 云控
	 */
	public static void setEVENT_CHClouldControl(String oid) {
		BaseEventReporter.onEvent(cloudControlEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 固件更新
	 */
	public static void setEVENT_CHFirmwareUp(String oid) {
		// The firmware id is prefixed RT rather than CA, but it is sent with the same base map as
		// the camera reports around it.
		BaseEventReporter.onEvent(firmwareUpEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 亲情视频
	 */
	public static void setEVENT_CHHiVideo(String oid) {
		BaseEventReporter
				.onEvent(hiVideoEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 立即拍摄
	 */
	public static void setEVENT_CHInstaPicRequest(String oid) {
		BaseEventReporter.onEvent(instaPicRequestEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 图像模糊(低网速)诊断
	 */
	public static void setEVENT_CHLowNetDiagnosis(String oid) {
		BaseEventReporter.onEvent(lowNetDiagnosisEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 运动侦测律动
	 */
	public static void setEVENT_CHMotionAlarmSee(String oid) {
		BaseEventReporter.onEvent(motionAlarmSeeEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 移动侦测
	 */
	public static void setEVENT_CHMovingTracking(String oid, boolean open) {
		// For example, setEVENT_CHMovingTracking(oid, true) ends up sending "open" = "true" next
		// to the base entries.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		// The key "open" is shared with setEVENT_CHNightVision and setEVENT_CHSound, so only the
		// event id tells these three toggles apart.
		map.put("open", String.valueOf(open));
		// All entries must be in the map before this call, because the map is handed over here and
		// not touched again.
		BaseEventReporter.onEvent(movingTrackingEvent, map);
	}

	/**
	 * 夜视
	 */
	public static void setEVENT_CHNightVision(String oid, boolean open) {
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("open", String.valueOf(open));
		BaseEventReporter.onEvent(nightVisionEvent, map);
	}

	/**
	 * 离线诊断
	 */
	public static void setEVENT_CHOffDiagnosis(String oid) {
		BaseEventReporter.onEvent(offlineDiagnosisEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 播放模式
	 */
	public static void setEVENT_CHPlayMode(String oid, String mode) {
		// The mode string is stored exactly as the caller passed it, with no check on its value.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("mode", mode);
		BaseEventReporter.onEvent(playModeEvent, map);
	}

	/**
	 * 录屏
	 */
	public static void setEVENT_CHRecord(String oid) {
		BaseEventReporter.onEvent(videoRecordEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 截屏
	 */
	public static void setEVENT_CHScreenShot(String oid) {
		BaseEventReporter.onEvent(screenShotEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 声音控制
	 */
	public static void setEVENT_CHSound(String oid, boolean isOpen) {
		// isOpen is turned into "true" or "false" under the same "open" key that the tracking and
		// night-vision reports use.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("open", String.valueOf(isOpen));
		BaseEventReporter.onEvent(soundControlEvent, map);
	}

	/**
	 * 对讲
	 */
	public static void setEVENT_CHTalk(String oid) {
		BaseEventReporter.onEvent(talkEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 视频播放
	 */
	public static void setEVENT_CHVideoPlay(String oid, String type,
			String status) {
		// Two entries are added: type goes under "play_type" and status under "network".
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("play_type", type);
		// A call with type "live" and status "wifi" sends play_type = live and network = wifi on
		// top of the base entries.
		map.put("network", status);
		BaseEventReporter.onEvent(videoPlayEvent, map);
	}

	/**
	 * 视频质量
	 */
	public static void setEVENT_CHVideoQuality(String oid, String mode) {
		// The argument is named mode, but it is stored under the key "quality", not "mode".
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("quality", mode);
		BaseEventReporter.onEvent(videoQualityEvent, map);
	}
}
