/*
 * Reports door-lock events through two overloads of setLockEvent that differ only in what goes
 * with the caller-chosen id. The version taking oid sends the map from
 * BaseEventReporter.getBaseMap(oid). The one-argument version sends the bare id with true. Neither
 * overload checks the id against the constants, and no state is kept between calls.
 */
package com.welvitor.homecare.utils.EventReporter;

public class LockEventReporter {
	/**
	 * Any of these constants can be passed to either overload; which overload is called, not the
	 * constant, decides whether the oid map is sent.
	 */
	public final static String EVENT_LockAddBind = "LockAddBind";
	public final static String EVENT_LockAddConnectHost = "LockAddConnectHost";
	public final static String EVENT_LockAddConnectNewHost = "LockAddConnectNewHost";
	public final static String EVENT_LockAddConnected1 = "LockAddConnected1";
	public final static String EVENT_LockAddConnected2 = "LockAddConnected2";
	public final static String EVENT_LockAddFinish = "LockAddFinish";
	public final static String EVENT_LockAddNext = "LockAddNext";
	public final static String EVENT_LockAddOk = "LockAddOk";
	public final static String EVENT_LockAddSetNet = "LockAddSetNet";
	public final static String EVENT_LockAddSetOver = "LockAddSetOver";
	public final static String EVENT_LockAddSetWifi = "LockAddSetWifi";
	public final static String EVENT_LockAddWireHost = "LockAddWireHost";
	public final static String EVENT_LockAddWirelessHost = "LockAddWirelessHost";
	public final static String EVENT_LockHPMoreLog = "LockHPMoreLog";
	public final static String EVENT_LockHPOpenRecord = "LockHPOpenRecord";
	public final static String EVENT_LockHPWarnMsg = "LockHPWarnMsg";
	public final static String EVENT_LockSetCommon = "LockSetCommon";
	public final static String EVENT_LockSetHostSet = "LockSetHostSet";
	public final static String EVENT_LockSetKeyMgr = "LockSetKeyMgr";
	public final static String EVENT_LockSetPushOff = "LockSetPushOff";
	public final static String EVENT_LockSetPushOn = "LockSetPushOn";
	public final static String EVENT_LockSetRestore = "LockSetRestore";
	public final static String EVENT_LockSetUpdate = "LockSetUpdate";

	/**
	 * eventId (LockAddBind LockAddConnectHost
	 */
	public static void setLockEvent(String oid, String eventId) {
		// Pick this overload when an oid is at hand, so the report carries the base map entries;
		// otherwise use the single-argument form below.
		BaseEventReporter.onEvent(eventId, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * eventId (LockAddConnectNewHost LockAddConnected1 LockAddConnected2
	 * LockAddFinish LockAddNext LockAddOk LockAddSetNet LockAddSetOver
	 * LockAddSetWifi LockAddWireHost "LockAddWirelessHost IockHPMoreLog
	 * IockHPOpenRecord" LockHPWarnMsg LockSetCommon LockSetHostSet LockSetKeyMgr
	 * LockSetPushOff LockSetPushOn LockSetRestore LockSetUpdate )
	 */
	public static void setLockEvent(String eventId) {
		// This passes true, while the login, home-page and message helpers pass false in the same
		// call shape; changing it affects every single-argument lock report.
		BaseEventReporter.onEvent(eventId, true);
	}
}
