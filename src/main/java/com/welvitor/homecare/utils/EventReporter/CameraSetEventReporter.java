/*
 * Reports camera settings actions. Each method sends one event id constant to
 * BaseEventReporter.onEvent together with the map from BaseEventReporter.getBaseMap(oid). The two
 * toggle methods add an "open" entry holding the boolean's text form. Storage-device selection
 * adds a "type" entry. Every other method sends the base map as returned, and no state is kept
 * between calls.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.Map;

public class CameraSetEventReporter {
	/**
	 * 重启
	 */
	public static final String restartEvent = "CARestart";

	/**
	 * 重置
	 */
	public static final String resetEvent = "CAReset";

	/**
	 * 重置 web 密码
	 */
	public static final String webInitialPassEvent = "CAWebInitialPass";

	/**
	 * 网络参数设置
	 */
	public static final String netSetEvent = "CANetSet";

	/**
	 * 运动侦测
	 */
	public static final String motionAlarmEnableEvent = "CAMotionAlarmEnable";

	/**
	 * 启用存储
	 */
	public static final String localStorageEnableEvent = "CALocalStorageEnable";

	/**
	 * 选择存储设备
	 */
	public static final String selectStorageDeviceEvent = "CASelectStorageDevice";

	/**
	 * 购买
	 */
	public static final String cloudBuyEvent = "CACloudBuy";

	/**
	 * 删除
	 */
	public static final String deleteEvent = "CADelete";

	/**
	 * 购买
	 */
	public static void setEVENT_CSCloudBuy(String oid) {
		// The shape here is event id plus base map, with no extra entries; reset, restart, delete
		// and the other no-argument reports follow it too.
		BaseEventReporter
				.onEvent(cloudBuyEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 删除
	 */
	public static void setEVENT_CSDelete(String oid) {
		BaseEventReporter
				.onEvent(deleteEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 本地存储
	 */
	public static void setEVENT_CSLocalStorageEnable(String oid,
			boolean isOpen) {
		// A true isOpen becomes "open" = "true"; the camera home toggles use the same key, so the
		// event id is what separates these reports.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("open", String.valueOf(isOpen));
		BaseEventReporter.onEvent(localStorageEnableEvent, map);
	}

	/**
	 * 运动侦测
	 */
	public static void setEVENT_CSMotionAlarmEnable(String oid, boolean isOpen) {
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("open", String.valueOf(isOpen));
		BaseEventReporter.onEvent(motionAlarmEnableEvent, map);
	}

	/**
	 * 网路参数设置
	 */
	public static void setEVENT_CSNetSet(String oid) {
		BaseEventReporter.onEvent(netSetEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 重置
	 */
	public static void setEVENT_CSReset(String oid) {
		BaseEventReporter.onEvent(resetEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 重启
	 */
	public static void setEVENT_CSRestart(String oid) {
		BaseEventReporter.onEvent(restartEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 存储设备
	 */
	public static void setEVENT_CSSelectStorageDevice(String oid, String type) {
		// type is put under "type" unchecked; LockSetEventReporter uses the same key name for its
		// network-type report.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("type", type);
		BaseEventReporter.onEvent(selectStorageDeviceEvent, map);
	}

	/**
	 * 重置web密码
	 */
	public static void setEVENT_CSWebInitPass(String oid) {
		BaseEventReporter.onEvent(webInitialPassEvent,
				BaseEventReporter.getBaseMap(oid));
	}
}
