/*
 * Reports router events through two overloads of setRouterEvent, in the same way as
 * LockEventReporter. With an oid, the id is sent alongside BaseEventReporter.getBaseMap(oid);
 * without one, it is sent with true. The doc comments split the constants between the two
 * overloads, but neither method enforces that split, and nothing is stored between calls.
 */
package com.welvitor.homecare.utils.EventReporter;

public class RouterEventReporter {
	/**
	 * Each value equals its constant name without the EVENT_ prefix; for example, EVENT_RTSet
	 * sends "RTSet".
	 */
	public final static String EVENT_RTAddBind = "RTAddBind";
	public final static String EVENT_RTAddBindFailRetry = "RTAddBindFailRetry";
	public final static String EVENT_RTAddBindSure = "RTAddBindSure";
	public final static String EVENT_RTAddCableOK = "RTAddCableOK";
	public final static String EVENT_RTAddConnected = "RTAddConnected";
	public final static String EVENT_RTAddGuide = "RTAddGuide";
	public final static String EVENT_RTAddISee = "RTAddISee";
	public final static String EVENT_RTAddRedetect = "RTAddRedetect";
	public final static String EVENT_RTAddRetry = "RTAddRetry";
	public final static String EVENT_RTAddSetPhoneWifi = "RTAddSetPhoneWifi";
	public final static String EVENT_RTAddStartUse = "RTAddStartUse";
	public final static String EVENT_RTAddSupportType = "RTAddSupportType";
	public final static String EVENT_RTAdminPwd = "RTAdminPwd";
	public final static String EVENT_RTBLDel = "RTBLDel";
	public final static String EVENT_RTBLSwitch = "RTBLSwitch";
	public final static String EVENT_RTBlackList = "RTBlackList";
	public final static String EVENT_RTExtend = "RTExtend";
	public final static String EVENT_RTFamilyCare = "RTFamilyCare";
	public final static String EVENT_RTLedSwitch = "RTLedSwitch";
	public final static String EVENT_RTOneKeyOpt = "RTOneKeyOpt";
	public final static String EVENT_RTParentAddDev = "RTParentAddDev";
	public final static String EVENT_RTParentAddDevOk = "RTParentAddDevOk";
	public final static String EVENT_RTSaveAdminPwd = "RTSaveAdminPwd";
	public final static String EVENT_RTSaveWifiPwd = "RTSaveWifiPwd";
	public final static String EVENT_RTScoreShare = "RTScoreShare";
	public final static String EVENT_RTSet = "RTSet";
	public final static String EVENT_RTSetAdminPwdOK = "RTSetAdminPwdOK";
	public final static String EVENT_RTSetWifiPwdOK = "RTSetWifiPwdOK";
	public final static String EVENT_RTUserDetail = "RTUserDetail";
	public final static String EVENT_RTWiFiReboot = "RTWiFiReboot";
	public final static String EVENT_RTWifi = "RTWifi";
	public final static String EVENT_RTWifiSchedule = "RTWifiSchedule";

	/**
	 * eventId (RTAddBind RTAddBindFailRetry RTAddBindSure RTAddCableOK
	 * RTAddConnected RTAddGuide RTAddISee RTAddRedetect RTAddRetry
	 * RTAddSetPhoneWifi RTAddStartUse RTAdminPwd RTBLDel RTBLSwitch RTBlackList
	 * RTExtend RTFirmwareUp RTLedSwitch RTOneKeyOpt RTParentAddDevOk
	 * RTSaveAdminPwd RTSaveWifiPwd RTScoreShare RTSet RTSetAdminPwdOK
	 * RTSetWifiPwdOK RTUserDetail RTWiFiReboot RTWifiSchedule RTFamilyCare)
	 */
	public static void setRouterEvent(String oid, String eventId) {
		// Use this overload when the router's oid is known, so the report carries the base map
		// entries; its call shape matches setLockEvent(oid, eventId).
		BaseEventReporter.onEvent(eventId, BaseEventReporter.getBaseMap(oid));
	}

	/**
	 * eventId (RTAddSupportType RTParentAddDev RTWifi)
	 */
	public static void setRouterEvent(String eventId) {
		// This passes true with the bare id, as setLockEvent(eventId) does; ids such as RTWifi go
		// through here without any map.
		BaseEventReporter.onEvent(eventId, true);
	}

}
