/*
 * Reports lock settings actions. Each method pairs one event id constant with the map from
 * BaseEventReporter.getBaseMap(oid) and sends it through onEvent. Network setup adds a "type"
 * entry and open-mode selection adds a "mode" entry. The other seven methods send the base map as
 * returned. Nothing is stored between calls, so call order does not matter.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.Map;

public class LockSetEventReporter {

	/**
	 * 开门模式
	 */
	public static final String openModeEvent = "SLOpenMode";

	/**
	 * 网络设置
	 */
	public static final String netSetEvent = "SLNetSet";

	/**
	 * 家庭成员
	 */
	public static final String familyMemberEvent = "SLFamilyMember";

	/**
	 * 安全居家
	 */
	public static final String safeHomeEvent = "SLSafeHome";

	/**
	 * 胁迫报警
	 */
	public static final String duressAlarmEvent = "SLDuressAlarm";

	/**
	 * 关联猫眼
	 */
	public static final String linkCameraEvent = "SLLinkCamera";

	/**
	 * 基础组件重启
	 */
	public static final String baseDevRestartEvent = "SLBaseDevRestart";

	/**
	 * 基础组件重置
	 */
	public static final String baseDevResetEvent = "SLBaseDevReset";

	/**
	 * 删除门锁
	 */
	public static final String deleteEvent = "SLDelete";

	/**
	 * 基础组件重置
	 */
	public static void setEVENT_LSBaseDevReset(String oid) {
		// Reset and restart send identical maps under separate ids, so the id is the only
		// difference between the two reports.
		BaseEventReporter.onEvent(baseDevResetEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 基础组件重启
	 */
	public static void setEVENT_LSBaseDevRestart(String oid) {
		BaseEventReporter.onEvent(baseDevRestartEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 删除门锁
	 */
	public static void setEVENT_LSDelete(String oid) {
		BaseEventReporter
				.onEvent(deleteEvent, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 胁迫报警
	 */
	public static void setEVENT_LSDuressAlarm(String oid) {
		BaseEventReporter.onEvent(duressAlarmEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 家庭成员
	 */
	public static void setEVENT_LSFamilyMember(String oid) {
		BaseEventReporter.onEvent(familyMemberEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 关联猫眼
	 */
	public static void setEVENT_LSLinkCam(String oid) {
		BaseEventReporter.onEvent(linkCameraEvent,
				BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * 网络设置
	 */
	public static void setEVENT_LSNetwork(String oid, String type) {
		// type is put under "type" without a check; a call with "wifi" sends type = "wifi" with
		// the base entries.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("type", type);
		BaseEventReporter.onEvent(netSetEvent, map);
	}

	/**
	 * 开门模式
	 */
	public static void setEVENT_LSOpenMode(String oid, String mode) {
		// mode goes under the key "mode", the same key the camera play-mode report uses.
		Map<String, String> map = BaseEventReporter.getBaseMap(oid);
		map.put("mode", mode);
		BaseEventReporter.onEvent(openModeEvent, map);
	}

	/**
	 * 安全居家
	 */
	public static void setEVENT_LSSafeHome(String oid) {
		BaseEventReporter.onEvent(safeHomeEvent,
				BaseEventReporter.getBaseMap(oid));
	}
}
