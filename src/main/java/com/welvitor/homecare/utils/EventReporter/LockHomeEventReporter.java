/*
 * Reports lock home-screen events. Each method builds its own new HashMap with an "oid" entry,
 * instead of calling BaseEventReporter.getBaseMap, and sends it with the matching event id.
 */
package com.welvitor.homecare.utils.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class LockHomeEventReporter {
	/**
	 * 锁状态
	 */
	public final static String stateEvent = "SLState";

	/**
	 * 电量
	 */
	public final static String electricityEvent = "SLElectricity";

	/**
	 * 开门日志查询
	 */
	public final static String openLogSearchEvent = "SLOpenLogSearch";

	/**
	 * 电量
	 */
	public static void setEVENT_LHElectricity(String oid, int electricity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		// The int is turned into text, so an electricity of 85 is sent as "85".
		map.put("electricity", String.valueOf(electricity));
		BaseEventReporter.onEvent(electricityEvent, map);
	}

	/**
	 * 开门日志检索
	 */
	public static void setEVENT_LHLogSearch(String oid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		BaseEventReporter.onEvent(openLogSearchEvent, map);
	}

	/**
	 * 锁状态
	 */
	public static void setEVENT_LHState(String oid, boolean open) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		// The boolean goes under "state", not "open" as in the settings reporters, so a true open
		// is sent as state = "true".
		map.put("state", String.valueOf(open));
		BaseEventReporter.onEvent(stateEvent, map);
	}
}
